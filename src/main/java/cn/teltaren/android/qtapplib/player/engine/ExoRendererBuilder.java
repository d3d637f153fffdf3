/*
 * Implements MediaEngine.MediaSource: each buildRenderers call creates one extractor source over
 * the stored uri and two renderers that decode video and audio from it.
 */
package cn.teltaren.android.qtapplib.player.engine;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * 按地址（本地文件或 http）创建视频与音频渲染器
 */
public class ExoRendererBuilder implements MediaEngine.MediaSource {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    /**
     * Only stores its arguments; nothing is opened until buildRenderers runs.
     */
    public ExoRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public TrackRenderer[] buildRenderers(MediaEngine engine) {
        // One sample source is shared by both renderers, so the stream is read once and split into
        // its video and audio tracks; DefaultUriDataSource chooses file or network reading from
        // the uri scheme and sends userAgent on http.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri,
                new DefaultUriDataSource(context, userAgent));
        // Video is at index 0 and audio at index 1 of the returned array.
        return new TrackRenderer[] {
                new MediaCodecVideoTrackRenderer(sampleSource),
                new MediaCodecAudioTrackRenderer(sampleSource)
        };
    }
}
