/*
 * Holds the payload of a category ad: id, title, image, link and a start/end time pair.
 * CategoryAd.isInPostTime reads the times as seconds, treating 0 as no limit.
 */
package com.dravilix.topvideo.core.category.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class CategoryAdInfo implements BaseJsonData {
	private int id;
	private String img;
	private String link;
	/**
	 * Both times are reached through getSt/setSt and getEt/setEt rather than accessors named after
	 * the fields.
	 */
	private long startTime;
	private long endTime;
	private String title;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public long getSt() {
		return startTime;
	}
	public void setSt(long st) {
		this.startTime = st;
	}
	public long getEt() {
		return endTime;
	}
	public void setEt(long et) {
		this.endTime = et;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * equals and hashCode both use only id, so two infos with the same id but a different link,
	 * image or time window count as one entry in a HashSet or as one key in a HashMap.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o != null && o instanceof CategoryAdInfo) {
			if(id == ((CategoryAdInfo) o).id) {
				equal = true;
			}
		}
		return equal;
	}
	@Override
	public int hashCode() {
		return id;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CategoryInfo id=").append(id)
		.append(";title=").append(title)
		.append(";img=").append(img)
		.append(";link=").append(link)
		.append(";st=").append(startTime)
		.append(";et=").append(endTime);
		return sb.toString();
	}
}
