package ccc71.browse;

import app.files.db.FavoritesDb;
import app.task.WorkerThread2;

public class RemoveFavoriteTask extends WorkerThread2 {
    public final FavoritesAdapter adapter;
    public final String path;

    public RemoveFavoriteTask(FavoritesAdapter adapter, String path) {
        // The thread starts inside super(), so work() reads its values from data.
        super(Thread.MIN_PRIORITY, new Object[]{adapter, path});
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public void work() {
        Object[] args = (Object[]) data;
        FavoritesDb db = new FavoritesDb(((FavoritesAdapter) args[0]).activity);
        db.removeFavorite((String) args[1]);
    }
}
