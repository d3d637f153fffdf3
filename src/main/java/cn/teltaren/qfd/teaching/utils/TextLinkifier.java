/*
 * Makes web links in a TextView tappable, starting either from plain text or from HTML. linkify
 * scans the text with a URL pattern and places a URLSpan plus a custom ClickableSpan over each
 * match. linkifyHtml parses the markup and adds the custom span over every URLSpan the parser
 * produced. Both install LinkMovementMethod, without which taps never reach the spans, and both
 * use createUrlSpan, whose span opens the address in a viewing app and draws it blue with no
 * underline.
 */
package cn.teltaren.qfd.teaching.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkifier {
    public static TextView linkify(TextView tw, String text) {
        SpannableStringBuilder style = new SpannableStringBuilder(
                text);
        Pattern p = Pattern.compile("(http|https|ftp|svn)://([a-zA-Z0-9]+[/?.?])+[a-zA-Z0-9]*\\??([a-zA-Z0-9]*=[a-zA-Z0-9]*&?)*");
        Matcher m = p.matcher(text);
        while (m.find()) {
            String group = m.group();
            // m.start() gives where this match begins; it is never negative, since
            // the group came from text.
            int i = m.start();

            if (i >= 0) {
                int start = i;
                int end = i + group.length();
                style.setSpan(new URLSpan(group), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan span = createUrlSpan(group);

                style.setSpan(span, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        tw.setText(style);

        tw.setMovementMethod(LinkMovementMethod
                .getInstance());

        return tw;
    }

    public static TextView linkifyHtml(TextView tw, String textWithHtml) {
        Spanned htmlStyledText = Html.fromHtml(textWithHtml);
        SpannableStringBuilder style = new SpannableStringBuilder(
                htmlStyledText);

        // The spans are collected before the loop, so the ones added below are not revisited; each
        // original URLSpan stays in place under its new span.
        URLSpan[] urlSpans = style.getSpans(0, style.length(), URLSpan.class);

        for (URLSpan span : urlSpans) {
            int start = style.getSpanStart(span);
            int end = style.getSpanEnd(span);

            ClickableSpan clickableSpan = createUrlSpan(span.getURL());

            style.setSpan(clickableSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tw.setText(style);

        tw.setMovementMethod(LinkMovementMethod
                .getInstance());

        return tw;
    }

    private static ClickableSpan createUrlSpan(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(url);
                Context context = view.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Tags the request with this app's package name, which browsers use to reuse one
                // window for links coming from the same app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                // If no app handles the URI, the tap is ignored.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles this URI.
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }


        };
    }
}
