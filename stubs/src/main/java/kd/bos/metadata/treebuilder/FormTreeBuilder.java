package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the platform's field tree builder. Each node's id is the property path a condition
 * names: a field, an entry's fields under it, and a reference with its referenced fields under it.
 */
public class FormTreeBuilder {

    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(option.getCurrentEntity(), type.getName());
        addNodes(root, "", type, true);
        return root;
    }

    private static void addNodes(TreeNode parent, String prefix, DynamicObjectType type, boolean deeper) {
        for (DynamicProperty property : type.getProperties().values()) {
            TreeNode node = new TreeNode(prefix + property.getName(), property.getName());
            parent.getChildren().add(node);
            DynamicObjectType target = property.isCollection() ? property.getItemType()
                    : "ref".equals(property.getType()) ? EntityMetadataCache.getDataEntityType(property.getRefEntity()) : null;
            if (target != null && deeper) {
                addNodes(node, node.getId() + ".", target, property.isCollection());
            }
        }
    }
}
