/*
 * Worker thread that deletes one favorite from the database by its full, prefixed name. The
 * in-memory list is already updated by the adapter.
 */
package ccc71.browse;

import app.files.db.FavoritesDb;
import app.task.WorkerThread2;

public class RemoveFavoriteTask extends WorkerThread2 {
    public final FavoritesAdapter adapter;
    public final String name;

    public RemoveFavoriteTask(FavoritesAdapter adapter, String name) {
        // The thread starts inside super(), so work() reads its values from data.
        super(Thread.MIN_PRIORITY, new Object[]{adapter, name});
        this.adapter = adapter;
        this.name = name;
    }

    @Override
    public void work() {
        // Reads the adapter and name from the argument array given to the superclass; the fields
        // set after super() are not used here.
        Object[] args = (Object[]) data;
        FavoritesDb db = new FavoritesDb(((FavoritesAdapter) args[0]).activity);
        db.removeFavorite((String) args[1]);
    }
}
