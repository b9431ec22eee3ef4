/*
 * Receives pushed messages, applies the item or list change they describe to the local database,
 * and tells the app and the user about it. onMessage parses the "message" extra as JSON, branches
 * on its "action" field to add, merge or delete through ItemDataSource and ListDataSource, then
 * broadcasts DATAMODEL_CHANGE_EVENT. A notification follows only when the matching setting
 * produced text, a local user id is stored, and the sender's userId differs from it. Tapping the
 * notification opens ListsActivity for the affected list.
 */
package com.garralia.cooplist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.garralia.cooplist.activities.ListsActivity;
import com.garralia.cooplist.activities.SettingsActivity;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {  

    @Override  
    protected void onRegistered(Context context, String regId) {  
    }  
    
    @Override  
    protected void onUnregistered(Context context, String regId) {  
    }

    @Override  
    protected void onMessage(Context context, Intent intent) {  
        try {
        	ItemDataSource itemDataSource = new ItemDataSource(context);
            ListDataSource listDataSource = new ListDataSource(context); 
            ValueDataSource valueDataSource = new ValueDataSource(context);
            
            itemDataSource.setLoggingEnabled(false);
            listDataSource.setLoggingEnabled(false);
            
            // Null when no user id has been stored, and then no notification is shown.
            Integer localUserId = valueDataSource.getInteger("user_id");
        	
            // Log message  
            // Invalid JSON, a missing "message" or a missing field ends in the JSONException catch
            // with nothing applied or broadcast.
            JSONObject json = new JSONObject(intent.getExtras().getString("message"));  

            Log.i("GCM:message", json.toString());


            String action = json.getString("action");
            int userId = json.getInt("userId");
            String userName = json.getString("userName");
            // Stays empty unless a branch fills it, and empty text means no notification.
            String contentText = new String();
        	
            // Exactly one local match is merged with the incoming fields via update and saved;
            // zero or several matches make the incoming item be added as it is.
            if (action.equals("new item")) {
            	CoopListItem item = new CoopListItem(json.getJSONObject("item"));
            	Filter filter = new Filter();
            	filter.setId(item.getId());
            	ArrayList<CoopListItem> items = itemDataSource.get(filter);
            	if (items.size() == 1) {
            		CoopListItem localItem = items.get(0);
            		localItem.update(item);
            		itemDataSource.add(localItem);
                    if (SettingsActivity.getNotificationItemEdit(context)) contentText = userName + " changed item: " + item.getName();
            	} else {
	            	itemDataSource.add(item);
                    if (SettingsActivity.getNotificationItemNew(context)) contentText = userName + " added item: " + item.getName();
            	}
            }
            else if (action.equals("delete item")) {
            	Filter filter = new Filter();
            	filter.setId(json.getJSONObject("item").getInt("id"));
            	ArrayList<CoopListItem> items = itemDataSource.get(filter);
            	if (items.size() == 1) {
            		CoopListItem localItem = items.get(0);
            		itemDataSource.delete(localItem);
                    if (SettingsActivity.getNotificationItemDelete(context)) contentText = userName + " removed item: " + localItem.getName();
            	}
            }
            else if (action.equals("new list")) {
            	CoopList list = new CoopList(json.getJSONObject("list"));            	
            	Filter filter = new Filter();
            	filter.setId(list.getId());
            	ArrayList<CoopList> lists = listDataSource.get(filter);
            	if (lists.size() == 1) {
            		CoopList localList = lists.get(0);
            		localList.update(list);
            		listDataSource.add(localList);
                	listDataSource.add(list);
                    if (SettingsActivity.getNotificationListEdit(context)) contentText = userName + " changed list: " + list.getName();
            	}
            }
            else if (action.equals("delete list")) {
            	Filter filter = new Filter();
            	filter.setId(json.getJSONObject("list").getInt("id"));
            	ArrayList<CoopList> lists = listDataSource.get(filter);
            	if (lists.size() == 1) {
            		CoopList localList = lists.get(0);
                	listDataSource.delete(localList);
            	}
            	// Returning here skips both the change broadcast and any notification for list
            	// deletions.
            	return;
            }
            else if (action.equals("new share")) {
            	CoopList list = new CoopList(json.getJSONObject("list"));            	
            	Filter filter = new Filter();
            	filter.setDeleted(null);
            	filter.setId(list.getId());
            	ArrayList<CoopList> lists = listDataSource.get(filter);
            	// An existing copy is merged quietly; only a list new to this device yields share
            	// text, and only if the share setting allows it.
            	if (lists.size() == 1) {
            		CoopList localList = lists.get(0);
            		localList.update(list);
            		listDataSource.add(localList);
            	} else {
	            	listDataSource.add(list);
                    if (SettingsActivity.getNotificationShare(context)) contentText = userName + " shared list: " + list.getName();
            	}
            }
            else {
            	// Zeroing userId makes the sender check compare the local id with 0, so the raw
            	// message is shown unless the local id is 0.
            	userId = 0;
                contentText = "Unrecognized message!\n" + json.toString();
            }

    		// Sent for every branch that reaches this point, whether or not anything changed
    		// locally.
    		sendBroadcast(new Intent("DATAMODEL_CHANGE_EVENT"));

    		
    		if (localUserId != null && !contentText.isEmpty() && !localUserId.equals(userId)) {
    			Integer listId = null;
    			// The list id comes from the item's list or from the list itself; with neither key
    			// it stays null, and the request code falls back to 0.
    			if (json.has("item")) {
    				listId = new CoopListItem(json.getJSONObject("item")).getListId();
    			}
    			else if (json.has("list")) {
    				listId = new CoopList(json.getJSONObject("list")).getId();
    			}
    			
    			Intent resultIntent = new Intent(context, ListsActivity.class);
    			resultIntent.putExtra("listId", listId);
    			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    			// Adds ListsActivity's declared parent activities to the back stack ahead of it.
    			stackBuilder.addParentStack(ListsActivity.class);
    			stackBuilder.addNextIntent(resultIntent);
    			// The list id is the request code, so a notification for another list does not
    			// rewrite this one's extras.
    			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(listId != null ? listId : 0, PendingIntent.FLAG_UPDATE_CURRENT);

    			Notification.Builder builder = new Notification.Builder(this);
    		    builder.setSmallIcon(R.drawable.ic_launcher);
    		    builder.setContentTitle("GCM message");
    		    builder.setContentText(contentText);
    		    builder.setContentIntent(resultPendingIntent);
    		    builder.setAutoCancel(true);    
    		    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		    // A random id makes each notification a separate one rather than replacing an
    		    // earlier one; two equal ids are possible but unlikely.
    		    mNotificationManager.notify((int) (Math.random() * Integer.MAX_VALUE), builder.build());
    		}        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }  
	
    @Override  
    protected void onError(Context context, String errorId) {  
    }
}
