/*
 * Holds one banner's name, image URL, action and title in public fields. The constructor routes
 * each value through its setter, and getters are provided for action and image URL.
 */
package unnamed;

public class BannerItem {
	public String name;
	public String imageUrl;
	public String action;
	public String title;

	public BannerItem(String name, String imageUrl, String action, String title) {
		this.setName(name);
		this.setImageUrl(imageUrl);
		this.setAction(action);
		this.setTitle(title);
	}

	public String getAction() {
		return action;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
