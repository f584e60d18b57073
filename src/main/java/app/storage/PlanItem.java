/*
 * Pairs a file entry with a name, which CopyPlan.addItem leaves null.
 */
package app.storage;

public class PlanItem {
    public String name;
    public FileEntry file;

    public PlanItem(String name, FileEntry file) {
        this.name = name;
        this.file = file;
    }
}
