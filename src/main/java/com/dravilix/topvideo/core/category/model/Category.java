/*
 * Holds one video category as parsed from JSON: numeric id constants, a parent id, display names,
 * icon, ordering fields and state flags. Equality depends only on id, and update overwrites every
 * other field in place from a newer copy, so a list entry keeps its identity while its data
 * changes.
 */
package com.dravilix.topvideo.core.category.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class Category implements BaseJsonData{

	/**
	 * Category ids are sparse and unordered (funny is 10 while entertainment is 8), so always
	 * compare against these constants and never derive an id from a position.
	 */
	public static final int ID_RECOMMEND = 1;
	public static final int ID_TECH = 2;
	public static final int ID_FUNNY = 10;
	public static final int ID_ENTERTAINMENT = 8;
	public static final int ID_MUSIC = 6;
	public static final int ID_GAME = 12;
	public static final int ID_SPORT = 14;
	public static final int ID_TOUR = 16;
	public static final int ID_RECORD = 22;
	public static final int ID_EDUCATION = 34;
	public static final int ID_BEAUTY = 51;
	public static final int ID_CAR = 26;
	public static final int ID_MOVIE = 30;
	public static final int ID_SOCIETY = 32;
	public static final int ID_MILITARY = 48;
	public static final int ID_FINANCE = 46;
	public static final int ID_FASHION = 28;
	public static final int ID_FEMALE = 50;
	public static final int ID_SHOW = 36;
	public static final int ID_LIFE = 24;
	
	/**
	 * Ids from 10000 up sit far above every regular id listed above (the largest is 51), so these
	 * special entries never collide with a real category.
	 */
	public static final int ID_AUTO_TASK = 10000;
	public static final int ID_BURST = 10001;
	public static final int ID_TOPIC = 10002;
	
	public static final int ID_HOMEPAGE = 10003;

    /**
     * Allowed values for the attr field; a newly built Category starts at ATTR_NONE.
     */
    public static class CategoryAttr {
	    public static final int ATTR_NONE = 0;
	    public static final int ATTR_FIRST = 1;
	    public static final int ATTR_SECOND = 2;
	    public static final int ATTR_THIRD = 3;
	    public static final int ATTR_OTHER = 99;
    }
    
	public int id;
	public String name;
	public String showname;
	public String icon;
	/**
	 * sort and index default to -1, so a value that was never set can be told apart from 0.
	 */
	public int sort = -1;
	public int pid;
	public int attr = CategoryAttr.ATTR_NONE;
	public String alias_name;
	public int selected;
	public int group;
	public boolean deleted = false;
	public boolean hasOpened = false;
	public int index = -1;
	public Category() {
	}

	public Category(int id, String name, String icon, int sort, int attr, int group) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.sort = sort;
		this.attr = attr;
		this.group = group;
	}

	/**
	 * Only id is compared, so two categories with different names or flags are equal when their
	 * ids match, and lookups such as contains or indexOf find a category by id alone.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof Category) {
			Category c = (Category) o;
			if(this.id == c.id ) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Copies every field except id, so this object keeps the same equals result while taking all
	 * the new values; a null argument leaves it untouched.
	 */
	public void update(Category newCate) {
		if(newCate != null) {
			this.name = newCate.name;
			this.showname = newCate.showname;
			this.group = newCate.group;
			this.hasOpened = newCate.hasOpened;
			this.pid = newCate.pid;
			this.selected = newCate.selected;
			this.index = newCate.index;
			this.attr = newCate.attr;
			this.sort = newCate.sort;
			this.icon = newCate.icon;
			this.alias_name = newCate.alias_name;
			this.deleted = newCate.deleted;
		}
	}

	public static final String SYN_NEW = "new";
	public static final String SYN_HOT = "hot";

	/**
	 * Debug text with id, names, icon, index, sort, group, attr, opened flag and alias; pid,
	 * selected and deleted are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id: ").append(id).append(" name: ").append(name).append(" showname: ").append(showname).append(" icon: ").append(icon).append(" index: ").append(index).append(" sort:").append(sort).append(" group:").append(group)
		.append(" attr:").append(attr).append("opened:").append(hasOpened).append(",alias_name:").append(alias_name);
		return sb.toString();
	}
       

}
