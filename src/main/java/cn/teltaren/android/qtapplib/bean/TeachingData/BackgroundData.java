package cn.teltaren.android.qtapplib.bean.TeachingData;

/**
 * A courseware background of the doodle board: the image shown on page pageid.
 */
public class BackgroundData {

	private String imageName;
	private String imageUri;
	private int pageid;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public int getPageid() {
		return pageid;
	}

	public void setPageid(int pageid) {
		this.pageid = pageid;
	}
}
