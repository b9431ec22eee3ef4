/*
 * Runs one two-way sync between the local data sources and the web service on each accepted start,
 * using three threads. The upload thread sends records changed or deleted since the stored upload
 * cutoff. The download thread waits for the upload thread, then replaces local lists, items and
 * shares with the server's, unless a download ran less than two minutes earlier. The end thread
 * blocks on a zero-permit semaphore that the download path releases. It then clears the static
 * running flag, broadcasts a change event if any download step altered local data, and stops the
 * service.
 */
package com.garralia.cooplist.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ShareDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.model.Share;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class SyncService extends Service {

    /**
     * Static, so it is shared across instances: a start that arrives while threads from an earlier
     * start are still working is turned away. Only the end thread resets it.
     */
    private static Boolean isRunning = false;

    /**
     * Written by download callbacks and read by the end thread after it acquires the semaphore;
     * one true value is enough to trigger the broadcast.
     */
    private Boolean wasDataModelChanged = false;

    /**
     * Created with zero permits on each accepted start, so the end thread blocks until one of the
     * download paths calls release.
     */
    private Semaphore semaphore;

    public SyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start that arrives during a sync launches no threads and only calls stopSelf.
        if (SyncService.isRunning) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        else {
            // Set before any thread starts, so a start arriving while this one runs sees the flag.
            SyncService.isRunning = true;
            semaphore = new Semaphore(0);
        }

        // The upload thread's data sources are local to it. Its web calls report back through
        // listeners, whose error handlers repair the local records.
        final Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ValueDataSource valueDataSource     = new ValueDataSource(SyncService.this);
                ListDataSource listDataSource       = new ListDataSource(SyncService.this);
                ItemDataSource itemDataSource       = new ItemDataSource(SyncService.this);
                ShareDataSource shareDataSource     = new ShareDataSource(SyncService.this);

                // Logging is off on the data sources the sync writes through; the delete error
                // handlers below switch it on only around their own delete call.
                itemDataSource.setLoggingEnabled(false);
                listDataSource.setLoggingEnabled(false);
                shareDataSource.setLoggingEnabled(false);

                // Hent datetime for seneste sync. Ellers sæt til nu
                DateTime datetimeSync = valueDataSource.getDatetime("datetime_sync_upload");
                // On a first run the cutoff falls back to the current moment, so records changed
                // before then lie before the filters' start bound.
                if (datetimeSync == null) {
                    datetimeSync = DateTime.now();
                }

                // Gem current datetime
                valueDataSource.put("datetime_sync_upload", DateTime.now());

                // The client reads the device identity from the shared static UUID; it is loaded
                // from stored values only while still unset.
                if (WebServiceClient.UUID == null) {
                    WebServiceClient.UUID = valueDataSource.getString("uuid");
                }

                WebServiceClient client = new WebServiceClient();

                // UPLOAD ITEMS
                // Filter sat op til at få alle items efter time
                Filter filter = new Filter();
                // The new cutoff was saved before any upload. A failed upload therefore has to
                // move its record's change time past that cutoff, which each error handler does by
                // stamping now and saving the record.
                filter.setDatetimeChangeStart(datetimeSync);

                // Loop through items, add new items, else update existing items
                for (final CoopListItem item : itemDataSource.get(filter)) {

                    // A record with no id goes up as new; on success the record returned by the
                    // service is saved locally.
                    if (item.getId() == null) {
                        client.add(new WebServiceClient.OnItemAddResultListener() {
                            @Override
                            public void onItemAddResult(CoopListItem resultItem) {
                                itemDataSource.add(resultItem);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Stamping now places the item after the cutoff saved above, so
                                // the next run selects it and uploads it again.
                                item.setDatetimeChange(DateTime.now());
                                itemDataSource.add(item);
                                e.printStackTrace();
                            }
                        }, item);
                    }
                    else {
                        // Records that already have an id keep their local copy. A failure moves
                        // the change time past the cutoff, as above, so the change is sent again.
                        client.add(new WebServiceClient.OnItemAddResultListener() {
                            @Override
                            public void onItemAddResult(CoopListItem resultItem) {
                            }

                            @Override
                            public void onError(Exception e) {
                                item.setDatetimeChange(DateTime.now());
                                itemDataSource.add(item);
                                e.printStackTrace();
                            }
                        }, item);
                    }
                }

                // UPLOAD LISTS
                // Filter sat op til at få alle lists ændret efter datetimeSync
                filter = new Filter();
                filter.setDatetimeChangeStart(datetimeSync);

                // Loop through lists, add new lists, else update existing lists
                for (final CoopList list : listDataSource.get(filter)) {

                    // Lists follow the same scheme as items: a new list is replaced by the
                    // service's returned list, and a failure restamps the change time so the next
                    // run retries it.
                    if (list.getId() == null) {
                        client.add(new WebServiceClient.OnListAddResultListener() {
                            @Override
                            public void onListAddResult(CoopList resultList) {
                                listDataSource.add(resultList);
                            }

                            @Override
                            public void onError(Exception e) {
                                list.setDatetimeChange(DateTime.now());
                                listDataSource.add(list);
                                e.printStackTrace();
                            }
                        }, list);
                    }
                    else {
                        client.add(new WebServiceClient.OnListAddResultListener() {
                            @Override
                            public void onListAddResult(CoopList resultList) {
                            }

                            @Override
                            public void onError(Exception e) {
                                list.setDatetimeChange(DateTime.now());
                                listDataSource.add(list);
                                e.printStackTrace();
                            }
                        }, list);
                    }
                }

                // UPLOAD SHARES
                // Filter sat op til at få alle ID'er som er ændret
                filter = new Filter();
                filter.setDatetimeChangeStart(datetimeSync);

                // Loop through shares, upload changed shares
                for (final Share share : shareDataSource.get(filter)) {
                    // Every changed share goes through the same add call whatever its state; only
                    // failures are handled, by restamping as for items and lists.
                    client.add(new WebServiceClient.OnShareAddListener() {
                        @Override
                        public void onShareAdd(Boolean result) {
                        }

                        @Override
                        public void onError(Exception e) {
                            share.setDatetimeChange(DateTime.now());
                            shareDataSource.add(share);
                            e.printStackTrace();
                        }
                    }, share);
                }

                // DELETE SHARES
                // Filter sat op til at få alle ID'er som er slettet
                filter = new Filter();
                // Deletions are selected by delete time rather than change time, against the same
                // cutoff.
                filter.setDeleted(true);
                filter.setDatetimeDeleteStart(datetimeSync);

                // Loop through shares, delete all thar are marked as deleted
                for (final Share share : shareDataSource.get(filter)) {
                    // Marker as deleted by "removing rights"
                    share.setAccesslevel(CoopList.ACCESSLEVEL_NONE);
                    // A deleted share is sent as an add with access level none, not through a
                    // delete call. On failure it is deleted locally again, with logging switched
                    // on for that one call.
                    client.add(new WebServiceClient.OnShareAddListener() {
                        @Override
                        public void onShareAdd(Boolean result) {
                        }

                        @Override
                        public void onError(Exception e) {
                            shareDataSource.setLoggingEnabled(true);
                            shareDataSource.delete(share);
                            shareDataSource.setLoggingEnabled(false);
                            e.printStackTrace();
                        }
                    }, share);
                }


                // DELETE ITEMS
                // Filter sat op til at få alle ID'er som er slettet
                filter = new Filter();
                filter.setDeleted(true);
                filter.setDatetimeDeleteStart(datetimeSync);

                // Loop through items, delete all
                for (final CoopListItem item : itemDataSource.get(filter)) {
                    // Deleted items go through the delete call. Success needs no local work, and a
                    // failure repeats the local delete with logging on, as for shares.
                    client.delete(new WebServiceClient.OnItemDeleteResultListener() {
                        @Override
                        public void onItemDeleteResult(Boolean result) {
                        }

                        @Override
                        public void onError(Exception e) {
                            itemDataSource.setLoggingEnabled(true);
                            itemDataSource.delete(item);
                            itemDataSource.setLoggingEnabled(false);
                            e.printStackTrace();
                        }
                    }, item);
                }

                // DELETE LISTS
                // Filter sat op til at få alle ID'er som er slettet
                filter = new Filter();
                filter.setDeleted(true);
                filter.setDatetimeDeleteStart(datetimeSync);

                // Loop through lists, delete all
                for (final CoopList list : listDataSource.get(filter)) {
                    // Lists are deleted last, after their items and shares have been sent.
                    client.delete(new WebServiceClient.OnListDeleteResultListener() {
                        @Override
                        public void onListDeleteResult(Boolean result) {
                        }

                        @Override
                        public void onError(Exception e) {
                            listDataSource.setLoggingEnabled(true);
                            listDataSource.delete(list);
                            listDataSource.setLoggingEnabled(false);
                            e.printStackTrace();
                        }
                    }, list);
                }
            }
        });

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ValueDataSource valueDataSource   = new ValueDataSource(SyncService.this);
                final ListDataSource listDataSource     = new ListDataSource(SyncService.this);
                final ItemDataSource itemDataSource     = new ItemDataSource(SyncService.this);

                itemDataSource.setLoggingEnabled(false);
                listDataSource.setLoggingEnabled(false);

                // Vent til uploadThread er færdig inden vi starter
                try {
                    // Joining the upload thread means local changes are sent before server data
                    // overwrites local records; an interrupt only prints the trace and carries on.
                    uploadThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Hent datetime for seneste sync. Ellers sæt til 0
                DateTime datetimeSync = valueDataSource.getDatetime("datetime_sync_download");
                // With no stored time the epoch is used, so a first download is not skipped.
                if (datetimeSync == null) {
                    datetimeSync = new DateTime(0);
                }

                // Hvis der er sket en sync inden for de seneste 2 min så undlad denne sync
                if (Minutes.minutesBetween(datetimeSync, DateTime.now()).getMinutes() < 2) {
                    semaphore.release();
                }
                else {
                    // Gem current datetime
                    valueDataSource.put("datetime_sync_download", DateTime.now());

                    if (WebServiceClient.UUID == null) {
                        WebServiceClient.UUID = valueDataSource.getString("uuid");
                    }

                    // The download time was stored before the fetch, so even a failed fetch holds
                    // off the next download for two minutes.
                    final WebServiceClient client = new WebServiceClient();

                    // Hent alle lists
                    client.getLists(new WebServiceClient.OnListResultListener() {
                        @Override
                        public void onListResult(final ArrayList<CoopList> lists) {
                            // A second client is created here for the per-list item requests and
                            // the single share request.
                            WebServiceClient client = new WebServiceClient();

                            // Hent alle lister fra db
                            final ArrayList<CoopList> localLists = listDataSource.get(null); // Hent alle

                            // Fjern lister der er slettet
                            for (CoopList localList : localLists) {
                                // Membership uses CoopList's equals; any local list the server no
                                // longer returns is deleted.
                                if (!lists.contains(localList)) {
                                    listDataSource.delete(localList);
                                    wasDataModelChanged = true;
                                }
                            }

                            // Opdater/insert lister der er ændret
                            for (CoopList list : lists) {

                                // A server list missing locally is inserted. A matched list is
                                // merged into the local copy through update, and it is saved and
                                // flagged only when update returns true.
                                if (!localLists.contains(list)) {
                                    listDataSource.add(list);
                                    wasDataModelChanged = true;
                                }
                                else {
                                    // Hent den lokale list og opdater den hvis det er nødvendigt
                                    int index = localLists.indexOf(list);
                                    if (index >= 0) {
                                        CoopList localList = localLists.get(index);
                                        if (localList.update(list)) {
                                            listDataSource.add(localList);
                                            wasDataModelChanged = true;
                                        }
                                    }
                                }

                                // Opdater evt PK ID'er i db
                                if (list.getPK() == null) {
                                    // setListPK is called for a server list whose PK is still
                                    // null, before its items are requested, because the item
                                    // filter and new items below read list.getPK().
                                    listDataSource.setListPK(list);
                                }

                                // Hent items til alle client lister
                                client.getItems(new WebServiceClient.OnItemResultListener() {
                                    @Override
                                    public void onItemResult(final ArrayList<CoopListItem> items) {
                                        Filter filter = new Filter();
                                        filter.setListPK(list.getPK());

                                        // A fresh data source on the application context is used
                                        // here, with logging off like the others.
                                        ItemDataSource dataSource = new ItemDataSource(getApplicationContext());
                                        dataSource.setLoggingEnabled(false);
                                        ArrayList<CoopListItem> localItems = dataSource.get(filter);

                                        // Fjern items der er slettet
                                        for (CoopListItem item : localItems) {
                                            if (!items.contains(item)) {
                                                dataSource.delete(item);
                                                wasDataModelChanged = true;
                                            }
                                        }

                                        // Opdater/insert items der er ændret
                                        for (CoopListItem item : items) {


                                            if (!localItems.contains(item)) {
                                                // A new item takes the list's PK so it is stored
                                                // under this list.
                                                item.setListPk(list.getPK());
                                                dataSource.add(item);
                                                wasDataModelChanged = true;
                                            }
                                            else {
                                                // Hent det lokale item og opdater det hvis det er nødvendigt
                                                int index = localItems.indexOf(item);
                                                if (index >= 0) {
                                                    CoopListItem localItem = localItems.get(index);
                                                    if (localItem.update(item)) {
                                                        // Merged items are saved through the outer item data
                                                        // source, while new and removed ones go through
                                                        // dataSource; logging is off on both.
                                                        itemDataSource.add(localItem);
                                                        wasDataModelChanged = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                    }
                                }, list);
                            }

                            // Hent shares
                            client.getShares(new WebServiceClient.OnShareResultListener() {
                                @Override
                                public void onShareResult(final ArrayList<Share> shares) {
                                    ShareDataSource shareDataSource = new ShareDataSource(getApplicationContext());
                                    ArrayList<Share> localShares = shareDataSource.get(null);

                                    // Fjern delte ID'er som er slettet
                                    shareDataSource.setLoggingEnabled(true);
                                    for (Share share : localShares) {
                                        if (!shares.contains(share)) {
                                            shareDataSource.delete(share);
                                            wasDataModelChanged = true;
                                        }
                                    }
                                    shareDataSource.setLoggingEnabled(false);

                                    // Opdater/insert delte ID'er
                                    for (Share share : shares) {
                                        if (!localShares.contains(share)) {
                                            shareDataSource.add(share);
                                            wasDataModelChanged = true;
                                        }
                                    }
                                    semaphore.release();
                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    semaphore.release();
                                }
                            }, null);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed list fetch releases the semaphore here, because the share
                            // request is not made on this path.
                            e.printStackTrace();
                            semaphore.release();
                        }
                    });
                }
            }
        });

        Thread endThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the download path releases its permit; an interrupt prints the
                    // trace and falls through to the same cleanup.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SyncService.isRunning = false;
                // The action is DataModelChangeReceiver.INTENT_NAME, which that receiver forwards
                // to a context implementing its callback interface.
                if (wasDataModelChanged) {
                    Intent intent = new Intent(DataModelChangeReceiver.INTENT_NAME);
                    sendBroadcast(intent);

                }
                stopSelf();
            }
        });

        // The three threads start together. Their ordering comes from the join in the download
        // thread and the semaphore in the end thread, not from start order.
        uploadThread.start();
        downloadThread.start();
        endThread.start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
