/*
 * Runs a set of ShopRadioButtonContainer views as one radio group, each tagged with a String id by
 * listenTo. Taps on a container's select or delete action are passed to the one
 * OnRadioClickListener along with that id. The handler changes nothing on a tap: the views change
 * only when a caller invokes setSelectedRadio, deleteRadioView or failedDeleting.
 */
package com.obvizo.v2.commerce.core.users.profile;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopRadioGroupHandler {

	private OnRadioClickListener radioClickListener;
	private List mRadioContainers = new ArrayList();
	private boolean isDeleteEnabled;
	
	public interface OnRadioClickListener{
		void onRadioClick(String id, View v);
		void onRadioDelete(String id, View v);
	}
	
	/**
	 * Removes the first container whose tag equals id from both the list and its parent ViewGroup,
	 * so the container must still be attached. An id with no match does nothing.
	 */
	public void deleteRadioView(String id){
		
		Iterator it = mRadioContainers.iterator();
		while ( it.hasNext()){
			
			ShopRadioButtonContainer container = (ShopRadioButtonContainer) it.next();
			String tag = (String) container.getTag();
			if ( tag.contentEquals(id)){
				it.remove();
				ViewGroup parent = (ViewGroup) container.getParent();
				parent.removeView(container);
				break;
			}
		}
	}
	
	/**
	 * Keeps the container in the group and only closes its swipe delete button, for when a delete
	 * of id did not go through.
	 */
	public void failedDeleting(String id){
		
		Iterator it = mRadioContainers.iterator();
		while ( it.hasNext()){
			
			ShopRadioButtonContainer container = (ShopRadioButtonContainer) it.next();
			String tag = (String) container.getTag();
			if ( tag.contentEquals(id)){
				
				container.closeSwipeDeleteButton();
				break;
			}
		}
	}
	
	public ShopRadioGroupHandler(OnRadioClickListener listener, boolean isDeleteEnabled){
		
		radioClickListener = listener;
		this.isDeleteEnabled = isDeleteEnabled;
	}
	
	/**
	 * Each container starts with the constructor's delete flag, and setSelectedRadio narrows it
	 * later. Registering an id twice adds a second container, and the two delete methods act on
	 * the first one only.
	 */
	public void listenTo(ShopRadioButtonContainer radio, String id){
		
		
		radio.setTag(id);
		radio.setActionCallback(new ShopRadioButtonContainer.ShopRadioButtonCallback() {
			
			@Override
			public void onSelectedClick(View v) {
				radioClickListener.onRadioClick(id, v);
			}
			
			@Override
			public void onDeleteClick(View v) {
				radioClickListener.onRadioDelete(id, v);
			}
		});
		radio.setDeleteAllowed(isDeleteEnabled);
		mRadioContainers.add(radio);
	}
	
	public void setSelectedRadio(String selectedId){
		
		Iterator<ShopRadioButtonContainer> it = mRadioContainers.iterator();
		while ( it.hasNext()){
			ShopRadioButtonContainer radio = it.next();
			String tag = (String) radio.getTag();
			radio.setSelected(tag.contentEquals(selectedId));
			
			if ( isDeleteEnabled ){
				
				// The selected radio may be deleted only when it is the last one. Example: with A,
				// B and C and B selected, A and C may be deleted and B may not; with B alone, B
				// may.
				boolean isDeleteAllowed = !tag.contentEquals(selectedId) || mRadioContainers.size() == 1;
				radio.setDeleteAllowed(isDeleteAllowed);
			}
		}
	}
	
}
