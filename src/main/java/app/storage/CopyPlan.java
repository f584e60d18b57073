/*
 * Holds the source, target and flags of one copy, with an item list that chained addItem calls
 * fill.
 */
package app.storage;

import java.util.ArrayList;

public class CopyPlan {
	public boolean recursive;
	public FileEntry source;
	public FileEntry target;
	public boolean overwrite;
	public boolean verify;
	public ArrayList<FileEntry> files;
	public ArrayList<PlanItem> items = new ArrayList<>();

	public CopyPlan(FileEntry source, boolean recursive, FileEntry target, boolean overwrite, boolean verify) {
		this.recursive = recursive;
		this.source = source;
		this.target = target;
		this.overwrite = overwrite;
		this.verify = verify;
		files = new ArrayList<>();
	}

	/**
	 * Adds the file unnamed (null name) and returns this plan for chaining.
	 */
	public CopyPlan addItem(FileEntry file) {
		items.add(new PlanItem(null, file));
		return this;
	}
}
