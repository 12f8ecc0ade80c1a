package kd.bos.metadata.treebuilder;

/**
 * Stand-in for the platform's options of a field tree.
 */
public class PropTreeBuildOption {

    private String currentEntity;

    public String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }
}
