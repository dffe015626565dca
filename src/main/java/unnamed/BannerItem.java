package unnamed;

/**
 * Plain holder for one banner entry. The constructor goes through the setters, so every value is
 * stored as given, null included.
 */
public class BannerItem {
	public String source;
	public String title;
	public String author;
	public String language;

	public BannerItem(String source, String title, String author, String language) {
		this.setSource(source);
		this.setTitle(title);
		this.setAuthor(author);
		this.setLanguage(language);
	}

	public String getAction() {
		return author;
	}

	public String getImageUrl() {
		return title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
