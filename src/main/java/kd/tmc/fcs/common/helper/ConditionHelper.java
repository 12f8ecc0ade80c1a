/*
 * Opens the modal condition editor for a bill entity, then writes a shortened text of the
 * condition the editor returns into the model.
 */
package kd.tmc.fcs.common.helper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

public class ConditionHelper {
	/**
	 * Serializes the entity's property tree to JSON and passes it to the fcs_ctrlcondition form,
	 * together with the existing condition JSON and the entity name. The caller's closeCallBack
	 * receives what the form returns.
	 */
	public static void openFilter(String billEntity, String conditionJson, IFormView view, CloseCallBack closeCallBack) {
		MainEntityType dt = EntityMetadataCache.getDataEntityType(billEntity);
		PropTreeBuildOption buildOption = new PropTreeBuildOption();
		buildOption.setCurrentEntity(billEntity);
		TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(dt, buildOption);
		String fieldNodes = SerializationUtils.toJsonString(billTreeNode);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("fcs_ctrlcondition");
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", dt.getName());
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(showParameter);
	}

	/**
	 * returnData is parsed as CRCondition JSON through its toString. A description longer than 50
	 * characters is cut to its first 40 characters plus six dots; for example, a 60-character text
	 * becomes 46 characters.
	 */
	public static void setFilterDescribe(final Object returnData, final IDataModel model) {
		final CRCondition condition = SerializationUtils.fromJsonString(returnData.toString(), CRCondition.class);
		String desc = condition.getExprDesc();
		if (desc.length() > 50) {
			desc = desc.substring(0, 40) + "......";
		}
		model.setValue("bizfilter", desc);
	}
}
