/*
 * Creates a ShowPhotoView from the activity and event sender, and does nothing else. handleEvent
 * ignores every event, so the only effect of this presenter is the view it builds in init.
 */
package com.mimelor.lolly.checkoreditpic.presenter;

import android.app.Activity;

import com.mimelor.lolly.checkoreditpic.view.ShowPhotoView;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;

public class ShowPhotoPresenter implements EventHandler {
	protected EventSender eventSender;
	protected Activity activity;
	private ShowPhotoView mShowPhotoView;

	public ShowPhotoPresenter(Activity activity, EventSender eventSender) {
		this.eventSender = eventSender;
		this.activity = activity;

		init();
	}
	
	private void init(){
		mShowPhotoView = new ShowPhotoView(activity, eventSender);
	}

	@Override
	public void handleEvent(EventFactory.FissionEvent event) {

	}

}
