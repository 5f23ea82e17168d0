/*
 * Serializable holder for one news item: ids for the item, its author and a club, text fields for
 * the author name, title, body, link and photo, two counters, a public flag stored as an int, and
 * two double times. Values come in through the thirteen-argument constructor or the setters and
 * are returned unchanged by the getters.
 */
package backyard.de.Entities;

import java.io.Serializable;

public class newsfeed implements Serializable{
	/**
	 * Fixed value, so stored instances stay readable after fields are added or removed; changing a
	 * field's type would still fail on load.
	 */
	private static final long serialVersionUID = 1L;
	int IdNewsFeed,IdUser,IdVerein,count_comments,count_likes,bpublic;
	double last_changed,time;
	String Username,Title,Text,Link,Foto;

	/**
	 * The public_bit argument ends up in bpublic. The two times are separated: time comes ninth
	 * and last_changed last, after the counters.
	 */
	public newsfeed(int IdNewsFeed,int IdUser,int IdVerein, String Username, String Title, 
			String Text, String Link, String Foto, double time, 
			int public_bit,int count_comments,int count_likes,double last_changed){
		this.IdNewsFeed = IdNewsFeed;
		this.IdUser = IdUser;
		this.IdVerein = IdVerein;
		this.Username = Username;
		this.Title = Title;
		this.Text = Text;
		this.Link = Link;
		this.Foto = Foto;
		this.time = time;
		this.bpublic = public_bit;
		this.count_comments = count_comments;
		this.count_likes = count_likes;
		this.last_changed = last_changed;
	}

	/**
	 * Every field stays at its default until a setter is called.
	 */
	public newsfeed(){}

	public void setIdNewsFeed(int IdNewsFeed) {
		this.IdNewsFeed = IdNewsFeed;
	}
	
	public void setIdUser(int IdUser) {
		this.IdUser = IdUser;
	}
	public void setIdVerein(int IdVerein) {
		this.IdVerein = IdVerein;
	}
	public void setcount_comments(int count_comments) {
		this.count_comments = count_comments;
	}
	public void setcount_likes(int count_likes) {
		this.count_likes = count_likes;
	}	
	public void setUsername(String Username) {
		this.Username = Username;
	}
	public void setTitle(String Title) {
		this.Title = Title;
	}
	public void setText(String Text) {
		this.Text = Text;
	}	
	public void setLink(String Link) {
		this.Link = Link;
	}
	public void setFoto(String Foto) {
		this.Foto = Foto;
	}
	/**
	 * Writes the same bpublic field that the constructor's public_bit argument sets and that
	 * getbpublic returns.
	 */
	public void setbpublic(int public_bit) {
		this.bpublic = public_bit;
	}
	public void settime(double time) {
		this.time = time;
	}
	public void setlast_changed(double last_changed) {
		this.last_changed = last_changed;
	}

	public int getIdNewsFeed() {
		return this.IdNewsFeed;
	}
	public int getIdUser() {
		return this.IdUser;
	}
	public int getIdVerein() {
		return this.IdVerein;
	}
	public int getcount_comments() {
		return this.count_comments;
	}
	public int getcount_likes() {
		return this.count_likes;
	}
	public int getbpublic() {
		return this.bpublic;
	}
	public String getUsername() {
		return this.Username;
	}
	public String getTitle() {
		return this.Title;
	}
	public String getText() {
		return this.Text;
	}
	public String getLink() {
		return this.Link;
	}
	public String getFoto() {
		return this.Foto;
	}
	public double gettime() {
		return this.time;
	}
	public double getlast_changed() {
		return this.last_changed;
	}

}
