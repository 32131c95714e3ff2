/*
 * A plain holder for an event row's title, venue and time strings; each stays null until its
 * setter is called.
 */
package com.telvonix.model;

public class EventsListItemModel {

	private String mTitle;
	private String mVenue;
	private String mTime;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getVenue() {
		return mVenue;
	}

	public void setVenue(String venue) {
		mVenue = venue;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

}
