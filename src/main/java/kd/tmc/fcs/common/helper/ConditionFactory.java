/*
 * Decides which source bills, or which entry rows, satisfy a conversion rule's run condition and
 * its grid filter. One of the two init overloads must run first, because every other public method
 * reads the shared context and ruleContext fields. Each evaluation recompiles the run condition.
 * When the compiled expression is the constant true, the work is cut short or done in the
 * database; otherwise it queries the primary key, the requested fields and every source field the
 * condition refers to, then runs the expression executor and the grid filter executor on each row
 * in memory. isMatchCondition applies the same two executors to a row the caller already holds.
 */
package kd.tmc.fcs.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConditionFactory {
	
	private static final Log logger = LogFactory.getLog(ConditionFactory.class);
	
	/**
	 * Shared state written only by init; the ruleContext's compiler is what every evaluation
	 * compiles the run condition from.
	 */
	protected ConvertContext context;
	protected SingleRuleContext ruleContext;

	/**
	 * Builds a fresh context for the given bill entity and wraps the condition as the run
	 * condition of an otherwise empty rule. The metadata is cast to BillEntityType, so an entity
	 * of another kind throws ClassCastException here. The compiler is created only after the rule
	 * and context are set on ruleContext, since its constructor receives that ruleContext.
	 */
	public void init(final CRCondition conditionObj, final String entityName) {
		final ConvertContext context = new ConvertContext();
		final BillEntityType srcMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(entityName);
		context.setSourceMainType(srcMainType);
		final ConvertRuleElement rule = new ConvertRuleElement();
		rule.setRunCondition(conditionObj);
		final SingleRuleContext ruleContext = new SingleRuleContext();
		ruleContext.setContext(context);
		ruleContext.setRule(rule);
		final ConvertRuleCompiler ruleCompiler = new ConvertRuleCompiler(ruleContext);
		ruleContext.setRuleCompiler(ruleCompiler);
		// The fields are assigned only after every step above has succeeded, so a failed metadata
		// lookup leaves any earlier state in place.
		this.context = context;
		this.ruleContext = ruleContext;
	}

	public void init(final ConvertContext context, final SingleRuleContext ruleContext) {
		this.context = context;
		this.ruleContext = ruleContext;
	}

	/**
	 * Handles a constant-true expression that still has grid filters: the filters go to the
	 * database together with an id-in filter, and only the ids of the bills that load come back.
	 * Because of the id filter, the result holds no id outside srcBillIds.
	 */
	private Set<Long> getIdsOnlyGridFilter(CRConditionCompiler runCondCompiler, Set<Long> srcBillIds) {
		final BillEntityType srcMainType = this.context.getSourceMainType();
		final String entityNumber = srcMainType.getName();
		final QFilter idFilter = new QFilter("id", "in", srcBillIds.toArray());
		// The id filter is added to the list returned by getGridQFilters, and that list is then
		// turned into the filter array for the load.
		runCondCompiler.getGridQFilters().add(idFilter);
		QFilter[] filters = runCondCompiler.getGridQFilters().toArray(new QFilter[0]);
		logger.info("getIdsOnlyGridFilter:"+Arrays.toString(filters));
		DynamicObject[] col = BusinessDataServiceHelper.load(entityNumber, "id", filters);
		for (DynamicObject co : col) {
			logger.info("处理后的ID:" + co.getLong("id"));
		}
		Set<Long> ids = Arrays.stream(col).map(o -> o.getLong("id")).collect(Collectors.toSet());
		logger.info("ids:" + ids.size());
		return ids;
	}
	
	/**
	 * Takes one of three paths. With a constant-true expression and no grid filters, it returns
	 * srcBillIds itself (the same set object, not a copy). With a constant-true expression and
	 * grid filters, it filters in the database through getIdsOnlyGridFilter. In every other case
	 * it queries the rows and checks each one in memory. Every isExpressionExecuter call compiles
	 * the run condition again.
	 */
	public Set<Long> runCondition(final Set<Long> srcBillIds) {
		final ConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
		final CRConditionCompiler runCondCompiler = ruleCompiler.compileRunCondition();
		if (runCondCompiler.getGridQFilters().isEmpty() && isExpressionExecuter()) {
			return srcBillIds;
		}
		if (!runCondCompiler.getGridQFilters().isEmpty() && isExpressionExecuter()) {
			return getIdsOnlyGridFilter(runCondCompiler,srcBillIds);
		}
		final List<QFilter> qFilters = new ArrayList<QFilter>(10);
		final BillEntityType srcMainType = this.context.getSourceMainType();
		final String entityNumber = srcMainType.getName();
		final String pkFieldName = srcMainType.getPrimaryKey().getName();
		final Map<String, String> fieldAlias = new HashMap<String, String>(16);
		final List<String> selectFields = new ArrayList<String>(10);
		// The key column keeps its own name and maps to itself, so the aliases from
		// addSourceFields start at f1. Example: key "id", an expression variable "amount" and a
		// grid variable "org" produce the select "id,<amount path> f1,<org path> f2" and the map
		// {id→id, amount→f1, org→f2}.
		fieldAlias.put(pkFieldName, pkFieldName);
		selectFields.add(pkFieldName);
		final IGetValueMode expressExecutor = runCondCompiler.getExpressionExecuter();
		final IGetValueMode gridFilterExecutor = ruleCompiler.getRuleCondCompiler().getGridFilterExecuter();
		this.addSourceFields(expressExecutor.getVars(), selectFields, fieldAlias);
		this.addSourceFields(gridFilterExecutor.getVars(), selectFields, fieldAlias);
		final String selectString = StringUtils.join(selectFields.toArray(),",");
		// On this path only the id filter reaches the query; the grid filter is checked row by row
		// below through gridFilterExecutor.
		final QFilter idFilter = new QFilter("id", "in", srcBillIds.toArray());
		qFilters.add(idFilter);
		QFilter[] arrQFilters = qFilters.toArray(new QFilter[0]);
		final ORM orm = ORM.create();
		DynamicObjectCollection rows = null;
		try (final DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, selectString, arrQFilters)) {
			rows = orm.toPlainDynamicObjectCollection(ds);
		}
		// Turns each variable name into the DynamicProperty of its aliased column in the result
		// type, and the executors read row values through these properties.
		final Map<String, DynamicProperty> fieldPropertys = new HashMap<String, DynamicProperty>(fieldAlias.size());
		final DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
		for (final Map.Entry<String, String> aliasItem : fieldAlias.entrySet()) {
			final String fldKey = aliasItem.getKey();
			final String fldAlias = aliasItem.getValue();
			final DynamicProperty property = (DynamicProperty)dynamicObjectType.getProperties().get(fldAlias);
			fieldPropertys.put(fldKey, property);
		}
		// Row key values are matched through their string form, so the result holds the caller's
		// own Long objects whatever type the query returns for the key. For example, 42 and "42"
		// both find the entry "42".
		final Map<String, Long> memIdMap = new HashMap<String, Long>(srcBillIds.size());
		for (final Long id : srcBillIds) {
			memIdMap.put(String.valueOf(id), id);
		}
		final Set<Long> myBillIds = new HashSet<Long>(16);
		// A row passes only if both executors return true. Their results are unboxed to boolean,
		// so a null result throws NullPointerException.
		for (final DynamicObject row : rows) {
			if ((boolean) expressExecutor.getValue((Map)fieldPropertys, row)
					&& (boolean) gridFilterExecutor.getValue((Map)fieldPropertys, row)) {
				final Object billId = row.get(pkFieldName);
				myBillIds.add(memIdMap.get(String.valueOf(billId)));
			}
		}
		return myBillIds;
	}
	
	/**
	 * Returns true only when the compiled run expression is a GetConstValue whose constant is
	 * true, which means the expression checks nothing per row. The constant is cast to boolean, so
	 * a constant that is not a Boolean throws ClassCastException.
	 */
	public boolean isExpressionExecuter() {
		final ConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
		final CRConditionCompiler runCondCompiler = ruleCompiler.compileRunCondition();
		return runCondCompiler.getExpressionExecuter() instanceof GetConstValue
				&& (boolean) ((GetConstValue) runCondCompiler.getExpressionExecuter()).getConstValue();
	}
	
	/**
	 * Maps the string form of each passing row's entry id to its amount. Amounts are built with
	 * new BigDecimal(String.valueOf(amt)), so a null amount turns into "null" and throws
	 * NumberFormatException. A repeated entry id overwrites the earlier amount. Unlike the first
	 * overload, a constant-true expression that has grid filters takes the full in-memory path.
	 */
	public Map<String, BigDecimal> runCondition(final Set<Long> srcBillIds, final String amtFieldProp,final String entryIdFieldProp) {
		final Map<String, BigDecimal> entryAmounts = new HashMap<>(16);
		final ConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
		final CRConditionCompiler runCondCompiler = ruleCompiler.compileRunCondition();
		
		final BillEntityType srcMainType = this.context.getSourceMainType();
		final String entityNumber = srcMainType.getName();
		final String pkFieldName = srcMainType.getPrimaryKey().getName();
		final List<QFilter> qFilters = new ArrayList<QFilter>(10);
		final QFilter idFilter = new QFilter("id", "in", srcBillIds.toArray());
		qFilters.add(idFilter);
		QFilter[] arrQFilters = qFilters.toArray(new QFilter[0]);
		
		// Shortcut when the condition checks nothing: only the entry id and amount columns are
		// read, and every row of the given bills is included.
		if (runCondCompiler.getGridQFilters().isEmpty() && runCondCompiler.getExpressionExecuter() instanceof GetConstValue
				&& (boolean) ((GetConstValue) runCondCompiler.getExpressionExecuter()).getConstValue()) {
			final ORM orm = ORM.create();
			DynamicObjectCollection rows = null;
			try (final DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, entryIdFieldProp+","+amtFieldProp, arrQFilters)) {
				rows = orm.toPlainDynamicObjectCollection(ds);
			}
			for (final DynamicObject row : rows) {
				final Object entryId = row.get(entryIdFieldProp);
				final Object amt = row.get(amtFieldProp);
				entryAmounts.put(String.valueOf(entryId), new BigDecimal(String.valueOf(amt)));
			}
			return entryAmounts;
		}

		final Map<String, String> fieldAlias = new HashMap<>(16);
		final List<String> selectFields = new ArrayList<>(10);
		fieldAlias.put(pkFieldName, pkFieldName);
		// The amount and entry-id columns keep their own names so that row.get can read them by
		// the names the caller passed. When all three names differ, the source-field aliases start
		// at f3.
		fieldAlias.put(amtFieldProp, amtFieldProp);
		fieldAlias.put(entryIdFieldProp, entryIdFieldProp);
		selectFields.add(pkFieldName);
		selectFields.add(amtFieldProp);
		selectFields.add(entryIdFieldProp);

		final IGetValueMode expressExecutor = runCondCompiler.getExpressionExecuter();
		final IGetValueMode gridFilterExecutor = ruleCompiler.getRuleCondCompiler().getGridFilterExecuter();
		this.addSourceFields(expressExecutor.getVars(), selectFields, fieldAlias);
		this.addSourceFields(gridFilterExecutor.getVars(), selectFields, fieldAlias);
		
		final String selectString = StringUtils.join(selectFields.toArray(),",");
		final ORM orm = ORM.create();
		DynamicObjectCollection rows = null;
		try (final DataSet ds = orm.queryDataSet(this.getClass().getName(), entityNumber, selectString, arrQFilters)) {
			rows = orm.toPlainDynamicObjectCollection(ds);
		}
		final Map<String, DynamicProperty> fieldPropertys = new HashMap<String, DynamicProperty>(fieldAlias.size());
		final DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
		for (final Map.Entry<String, String> aliasItem : fieldAlias.entrySet()) {
			final String fldKey = aliasItem.getKey();
			final String fldAlias = aliasItem.getValue();
			final DynamicProperty property = (DynamicProperty)dynamicObjectType.getProperties().get(fldAlias);
			fieldPropertys.put(fldKey, property);
		}
		for (final DynamicObject row : rows) {
			if ((boolean) expressExecutor.getValue((Map)fieldPropertys, row)
					&& (boolean) gridFilterExecutor.getValue((Map)fieldPropertys, row)) {
				final Object entryId = row.get(entryIdFieldProp);
				final Object amt = row.get(amtFieldProp);
				entryAmounts.put(String.valueOf(entryId), new BigDecimal(String.valueOf(amt)));
			}
		}
		return entryAmounts;
	}
	
	/**
	 * Checks one row already in memory and runs no query. It returns true at once under the same
	 * shortcut as above: a constant-true expression and no grid filters.
	 */
	public Boolean isMatchCondition(final DynamicObject row) {
		final ConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
		final CRConditionCompiler runCondCompiler = ruleCompiler.compileRunCondition();
		
		if (runCondCompiler.getGridQFilters().isEmpty() && runCondCompiler.getExpressionExecuter() instanceof GetConstValue
				&& (boolean) ((GetConstValue) runCondCompiler.getExpressionExecuter()).getConstValue()) {
			return true;
		}

		final BillEntityType srcMainType = this.context.getSourceMainType();
		final String pkFieldName = srcMainType.getPrimaryKey().getName();
		final Map<String, String> fieldAlias = new HashMap<>(16);
		fieldAlias.put(pkFieldName, pkFieldName);
		final IGetValueMode expressExecutor = runCondCompiler.getExpressionExecuter();
		final IGetValueMode gridFilterExecutor = ruleCompiler.getRuleCondCompiler().getGridFilterExecuter();
		// No query aliases exist here, so each source-field variable maps to its own name and is
		// looked up directly on the row's type.
		for (final IVariableMode var : expressExecutor.getVars()) {
			if (var instanceof SourceFieldVariable) {
				fieldAlias.put(var.getVar(), var.getVar());
			}
		}
		for (final IVariableMode var : gridFilterExecutor.getVars()) {
			if (var instanceof SourceFieldVariable) {
				fieldAlias.put(var.getVar(), var.getVar());
			}
		}
		final Map<String, DynamicProperty> fieldPropertys = new HashMap<String, DynamicProperty>(fieldAlias.size());
		final DynamicObjectType dynamicObjectType = row.getDynamicObjectType();
		for (final Map.Entry<String, String> aliasItem : fieldAlias.entrySet()) {
			final String fldKey = aliasItem.getKey();
			final String fldAlias = aliasItem.getValue();
			final DynamicProperty property = (DynamicProperty)dynamicObjectType.getProperties().get(fldAlias);
			fieldPropertys.put(fldKey, property);
		}
		return (boolean) expressExecutor.getValue((Map)fieldPropertys, row)
				&& (boolean) gridFilterExecutor.getValue((Map)fieldPropertys, row);
	}

	/**
	 * For each SourceFieldVariable not yet in fieldAlias, appends "<full property path> f<N>" to
	 * the select list and maps the variable name to f<N>. N starts at the map's current size and
	 * goes up by one for each field added. Other kinds of variable are skipped, and a field used
	 * by both executors is selected only once because of the containsKey check.
	 */
	private void addSourceFields(final List<IVariableMode> vars, final List<String> selectFldStrings,
			final Map<String, String> fieldAlias) {
		int fieldIndex = fieldAlias.size();
		for (final IVariableMode var : vars) {
			if (var instanceof SourceFieldVariable && !fieldAlias.containsKey(var.getVar())) {
				final SourceFieldVariable srcField = (SourceFieldVariable) var;
				final String fldAlias = "f" + fieldIndex;
				final String selectFldString = srcField.getFullPropName() + " " + fldAlias;
				selectFldStrings.add(selectFldString);
				fieldAlias.put(var.getVar(), fldAlias);
				++fieldIndex;
			}
		}
	}
}
