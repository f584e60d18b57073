package ccc71.browse;

import app.files.db.FavoritesDb;
import app.task.WorkerThread2;

public class RemoveFavoriteTask extends WorkerThread2 {
    public final FavoritesAdapter adapter;
    public final String path;

    public RemoveFavoriteTask(FavoritesAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    public void work() {
        FavoritesDb db = new FavoritesDb(adapter.activity);
        db.removeFavorite(path);
    }
}
