/*
 * Fills the combo boxes of a schedule-task setup form and supplies related lookups. It can list
 * the business entities of an app, or the operations of one entity, that have an operation plugin
 * whose name contains "TmcScheduleTaskExecute". Each combo method reads metadata tables through
 * DBRoute.meta and checks operations through EntityMetadataCache. For some app views it then
 * narrows the result by fcs_schedulefilterconf records before filling the "bussiness" or
 * "operatekey" control. The remaining static helpers load schedule parameter records into beans,
 * match robot schemas to schedule rows with still-active plans, format a warning and build a task
 * QFilter from the filter configs.
 */
package kd.tmc.fcs.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.dao.FormDesignDao;
import kd.tmc.fcs.common.model.DynamicParamBean;
import kd.tmc.fcs.common.model.ParamEntryBean;

/**
 * 调度任务-业务加载帮助
 */
public class ScheduleBussinessOperateHelper {


    /**
     * 按应用加载包含调度任务操作的业务对象下拉框
     * @param appId 应用id
     * @param view 当前视图
     */

    public static void setBussinessComboItems(String appId,IFormView view) {

        // checkEntity collects every entity number bound to the app and its extension apps.
        // dataSet keeps only those that pass the schedule-operation check and becomes the combo
        // source.
        Set<String> dataSet = new HashSet<>(16);
        Set<String> checkEntity = new HashSet<>(16);

        // The app itself comes first, followed by every bizapp whose masterid is appId, so the
        // list is never empty.
        List<String> bizAppIds = new ArrayList<>(10);
        bizAppIds.add(appId);
        DynamicObjectCollection extBizApps = QueryServiceHelper.query("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("masterid", "=", appId)});
        for (DynamicObject extBizApp : extBizApps) {
            bizAppIds.add(extBizApp.getString("id"));

        }
        // There is one placeholder per id, in the same order as the bound array. For example, the
        // app plus two extension apps gives "(?,?,?)".
        String placeholders = getQuerySQL(bizAppIds.size());
        String sql = "SELECT DISTINCT e.fnumber number FROM t_meta_entity e LEFT JOIN t_meta_bizunitrelform b ON e.fid = b.FFORMID WHERE b.FBIZAPPID in " + placeholders;
        DataSet operateDataset = DB.queryDataSet("queryForOperate", DBRoute.meta, sql, bizAppIds.toArray());
        // The finally block closes the data set even if reading a row throws.
        try {
            for (Row row : operateDataset) {
                String number = row.getString("number");
                checkEntity.add(number);

            }
        } finally {
            if (operateDataset != null) {
                operateDataset.close();
            }
        }

        // An entity is kept only if at least one of its operations has an opbiz entry containing
        // the schedule plugin name.
        if (!checkEntity.isEmpty()) {
            for (String number : checkEntity) {
                List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(number);

                if (isContainSchedule(ops)) {
                    dataSet.add(number);
                }
            }

        }
        String viewOfAppId = view.getFormShowParameter().getAppId();
        // Only views opened from the BEI app are filtered by config. If no fcs_schedulefilterconf
        // record exists for appId, entitynumbers stays empty and the combo ends up empty.
        if (TmcAppEnum.BEI.getValue().equals(viewOfAppId) && EmptyUtil.isNoEmpty(dataSet)) {
            Map<Object, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("fcs_schedulefilterconf",
                    "entitynumber", new QFilter[]{
                            new QFilter("bizapp", "=", appId)
                    });


            List<String> entitynumbers = new ArrayList<>(10);
            for (DynamicObject config : configs.values()) {
                // The config field is split on commas without trimming, so each listed number must
                // match the entity number exactly.
                entitynumbers.addAll(Arrays.stream(config.getString("entitynumber").split(",")).collect(Collectors.toList()));

            }

            dataSet = dataSet.stream().filter(entitynumbers::contains).collect(Collectors.toSet());

        }




        // Captions come from the form design name. Items follow HashSet iteration order, so they
        // are not sorted.
        List<ComboItem> list = new ArrayList<>(dataSet.size());
        for (String business : dataSet) {
            ComboItem comboItem = new ComboItem();

            LocaleString name = new LocaleString(FormDesignDao.getDesignFormName(business));
            comboItem.setValue(business);
            comboItem.setCaption(name);
            list.add(comboItem);


        }
        ComboEdit combo = view.getControl("bussiness");
        combo.setComboItems(list);

    }

    /**
     * Each opbiz value is treated as a List of plugin names, and operations without opbiz are
     * skipped. The result is true as soon as any name contains the marker. An empty operation list
     * gives false.
     */
    private static boolean isContainSchedule(List<Map<String, Object>> ops) {
        return ops.stream()
                .map(opMap -> opMap.get("opbiz"))
                .filter(Objects::nonNull)
                .flatMap(opbiz -> ((List<String>) opbiz).stream())
                .anyMatch(opName -> opName.contains("TmcScheduleTaskExecute"));
    }


    /**
     * formId is a form design number. The query walks from the form design to its entity to find
     * the entity number and its schedule operations.
     */
    public static void setOperateComboItems(String formId, IFormView view) {

        String sql = "SELECT DISTINCT e.fnumber number, e.fkey oper FROM t_meta_entity e LEFT JOIN t_meta_bizunitrelform b ON e.fid = b.FFORMID left join t_meta_formdesign c on c.fentityid = e.fid WHERE c.fnumber = ?";
        // The handler returns a two-slot array: slot 0 holds the entity number or null, and slot 1
        // holds the set of matching operation keys.
        Object[] dataResult = DB.query(DBRoute.meta, sql, new String[]{formId}, rs -> {
            Object[] result = new Object[2];
            String realFormId = null;
            Set<String> dataList = new HashSet<>(16);
            while(rs.next()) {
                // The entity number is taken from the first row only. Each further row reloads the
                // same entity's operations, and the set absorbs the repeated keys.
                if (realFormId == null) {
                    realFormId = rs.getString("number");
                }
                // When the query returns no rows, this loop never runs, so the result is null plus
                // an empty set.
                List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(realFormId);
                for (Map<String, Object> each : ops) {
                    Object opbiz = each.get("opbiz");
                    if(opbiz!=null) {
                        for (String opName : (List<String>) opbiz) {
                            if (opName.contains("TmcScheduleTaskExecute")) {
                                // The break adds each operation key once, even if several of its
                                // plugin names contain the marker.
                                dataList.add(each.get("key").toString());
                                break;
                            }
                        }
                    }
                }
            }


            result[0] = realFormId;
            result[1] = dataList;
            return result;
        });
        // If an entity number was found, it replaces formId. The operation-name map and the config
        // match below then use the entity number, otherwise they use the given form number.
        Object tempEntity = dataResult[0];
        String entityNumber = null;
        if (tempEntity != null) {
            entityNumber = tempEntity.toString();
            if (StringUtils.isNotEmpty(entityNumber)) {
                formId = entityNumber;
            }
        }
        Set<String> dataSet = (Set<String>) dataResult[1];
        Map<String, String> operMap = FormDesignDao.getFormOperMap(formId);


        String viewOfAppId = view.getFormShowParameter().getAppId();
        // Filtering applies to both the BEI and "cbei" app views. The configs are loaded without a
        // filter, so every app's records are scanned.
        if ((TmcAppEnum.BEI.getValue().equals(viewOfAppId) || "cbei".equals(viewOfAppId)) && EmptyUtil.isNoEmpty(dataSet)) {
            Map<Object, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("fcs_schedulefilterconf",
                    "entitynumber,opkey", new QFilter[]{});
            for (DynamicObject config : configs.values()) {
                List<String> entitynumbers = Arrays.stream(config.getString("entitynumber").split(",")).collect(Collectors.toList());
                // Only the first config that lists this entity counts, because both branches below
                // leave the loop.
                if (entitynumbers.contains(formId)) {
                    String opkeyStr = config.getString("opkey");
                    // If that config has no opkey, the loop ends and every schedule operation of
                    // the entity stays in the list.
                    if (!EmptyUtil.isNoEmpty(opkeyStr)) {
                        break;
                    }

                    List<String> opkey = Arrays.stream(opkeyStr.split(",")).collect(Collectors.toList());
                    // Otherwise only the keys listed in opkey remain. For example, found {save,
                    // audit} with opkey "audit" keeps {audit}.
                    dataSet = dataSet.stream().filter(opkey::contains).collect(Collectors.toSet());
                    break;
                }

            }

        }




        List<ComboItem> list = new ArrayList<>(dataSet.size());


        for (String operKey : dataSet) {
            // An empty operation key would give a blank combo value, so it is skipped.
            if(operKey.isEmpty()) {
                continue;
            }
            // The caption falls back to the raw key when the form's operation map has no name for
            // it.
            String nameStr = operMap.get(operKey);
            if (StringUtils.isEmpty(nameStr)) {
                nameStr = operKey;
            }
            LocaleString name = new LocaleString(nameStr);
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(operKey);
            comboItem.setCaption(name);
            list.add(comboItem);


        }
        ComboEdit combo = view.getControl("operatekey");
        combo.setComboItems(list);

    }

    /**
     * Each fcs_schedule_param record matching qf becomes one DynamicParamBean, and each of its
     * entryentity rows becomes one ParamEntryBean.
     */
    public static List<DynamicParamBean> getParamList(QFilter[] qf) {
        String selectors = "bizapp,bussiness,operatekey,attention,classname," +
                "entryentity.id,entryentity.param,entryentity.paramname,entryentity.comboval,entryentity.require," +
                "entryentity.paramval,entryentity.paramdesc,entryentity.paramtype";

        DynamicObject[] paramCol = BusinessDataServiceHelper.load("fcs_schedule_param", selectors, qf);
        List<DynamicParamBean> list = new ArrayList<>(paramCol.length);
        for (DynamicObject paramObj : paramCol) {
            DynamicParamBean model = new DynamicParamBean();
            DynamicObject app = paramObj.getDynamicObject("bizapp");
            // A missing bizapp reference is stored as an empty string rather than null.
            model.setAppId(app == null ? "" : app.getPkValue().toString());
            model.setBusiness(paramObj.getString("bussiness"));
            model.setOper(paramObj.getString("operatekey"));
            model.setAttention(paramObj.getString("attention"));
            DynamicObject classname = paramObj.getDynamicObject("classname");
            // The class name is set only when the referenced object is present. Otherwise it keeps
            // the bean's default.
            if (EmptyUtil.isNoEmpty(classname)) {
                model.setClassname(classname.getPkValue().toString());
            }

            DynamicObjectCollection entrys = paramObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                ParamEntryBean paramEntry = new ParamEntryBean();
                paramEntry.setId(entry.getString("id"));
                paramEntry.setNumber(entry.getString("param"));
                paramEntry.setName(entry.getString("paramname"));
                paramEntry.setRequire(entry.getBoolean("require"));
                paramEntry.setParamval(entry.getString("paramval"));
                paramEntry.setParamdesc(entry.getString("paramdesc"));
                paramEntry.setParamtype(entry.getString("paramtype"));
                paramEntry.setComboVal(entry.getString("comboval"));
                model.addParams(paramEntry);
            }
            list.add(model);
        }
        return list;
    }


    /**
     * 加载指定应用下源实体的转换路径
     */
    private static List<ConvertPath> loadAllConvertPaths(List<String> appIds) {
        // The current language code picks the localized source and target entity names in both _L
        // joins.
        String localeId = Lang.get().toString();
        StringBuilder sBuilder = new StringBuilder("SELECT t0.FSourceEntityNumber, t1_l.FName AS FSourceEntityName       ,t0.FTargetEntityNumber, t2_l.FName AS FTargetEntityName       ,t0.FBizAppId       ,t1.FBizAppId AS FSourceBizAppId, t2.FBizAppId AS FTargetBizAppId FROM T_BOTP_ConvertRule t0 LEFT JOIN T_META_EntityDesign t1 ON (t0.FSourceEntityNumber = t1.FNumber) LEFT JOIN T_META_EntityDesign t2 ON (t0.FTargetEntityNumber = t2.FNumber) LEFT JOIN T_META_EntityDesign_L t1_l ON (t0.FSourceEntityNumber = t1_l.FNumber and t1_l.FLocaleId = '");
        sBuilder.append(localeId);
        sBuilder.append("') LEFT JOIN T_META_EntityDesign_L t2_l ON (t0.FTargetEntityNumber = t2_l.FNumber and t2_l.FLocaleId = '");
        sBuilder.append(localeId);
        // Rules of FType '2' are excluded. The app ids are written into the SQL as quoted literals
        // by toSQLString rather than bound as parameters.
        sBuilder.append("') WHERE t0.FType <> '2' AND t1.FBizAppId in (").append(toSQLString(appIds)).append(")");
        ResultSetHandler<Set<ConvertPath>> action = (rs) -> {
            // Each result row becomes one ConvertPath carrying the source and target numbers,
            // names and app ids.
            Set<ConvertPath> paths = new HashSet<>(rs.getRow());

            while (rs.next()) {
                ConvertPath path = new ConvertPath();
                path.setSourceEntityNumber(rs.getString("FSourceEntityNumber"));
                path.setSourceEntityName(rs.getString("FSourceEntityName"));
                path.setTargetEntityNumber(rs.getString("FTargetEntityNumber"));
                path.setTargetEntityName(rs.getString("FTargetEntityName"));
                path.setBizAppId(rs.getString("FBizAppId"));
                path.setSourceBizAppId(rs.getString("FSourceBizAppId"));
                path.setTargetBizAppId(rs.getString("FTargetBizAppId"));
                paths.add(path);
            }

            return paths;
        };

        // Null parameters are passed because every value is already inlined in the SQL text.
        Set<ConvertPath> convertPaths = DB.query(DBRoute.meta, sBuilder.toString(), (Object[])null, action);
        return new ArrayList<>(convertPaths);
    }

    /**
     * Each value is wrapped in single quotes and joined with commas, for example ["a","b"] gives
     * "'a','b'". Null or empty input gives "".
     */
    private static String toSQLString(List<String> param) {
        StringBuilder sb = new StringBuilder();
        if (param != null && param.size() != 0) {
            for (String val : param) {
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append("'").append(val).append("'");
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * This always yields at least one placeholder: size 1 gives "(?)", size 3 gives "(?,?,?)", and
     * size 0 or less still gives "(?)".
     */
    private static String getQuerySQL(int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("(?");

        for (int i = 0; i < size - 1; ++i) {
            sb.append(",?");
        }

        return sb.append(")").toString();
    }

    /**
     * 获取参数配置表里下拉值的映射
     * returns key为编码 value为下拉值
     */
    public static Map<String, JSONObject> getParamComBoxMap(DynamicParamBean bean) {
        // Null params give an empty map, and entries without a combo value are left out. When two
        // entries share a number, the first one wins.
        return Optional.ofNullable(bean.getParams()).orElseGet(Collections::emptyList)
                .stream()
                .filter(entry -> Objects.nonNull(entry.getComboVal()))
                .collect(Collectors.toMap(ParamEntryBean::getNumber, ParamEntryBean::getComboVal, (p, q) -> p));
    }


    /**
     * 检查方案和调度
     */

    public static Map<String, Set<String>> checkExistIntellExecSchema(DataSet tmcScheduleDataSet, Set<String> entityNumbers, Set<String> opKeys) {
        // The result maps each tmc_number to the schema numbers that clash with it.
        // tmcScheduleDataSet must provide the columns tmc_number, tmc_entitynumber and tmc_opkey.
        Map<String, Set<String>> result = new HashMap<>(16);
        // Only enabled schemas with an operation entry whose business is in entityNumbers and
        // whose operation is in opKeys are read.
        QFilter intellExecSchemaQFilter = new QFilter("enable", "=", "1")
                .and("operationentry.bussiness", "in", entityNumbers)
                .and("operationentry.oper","in",opKeys);

        DataSet intellExecSchemaDataSet = QueryServiceHelper.queryDataSet("checkExistIntellExecSchema_gl_intellexecschema",
                "gl_intellexecschema", "number fi_number,sheduleplanid,operationentry.bussiness fi_entitynumber,operationentry.oper fi_opkey", new QFilter[]{intellExecSchemaQFilter}, null);

        // A left join followed by the non-null tmc_number filter keeps only schema entries whose
        // business and operation both equal a schedule row's.
        DataSet matchDataSet = intellExecSchemaDataSet.leftJoin(tmcScheduleDataSet).on("fi_entitynumber", "tmc_entitynumber")
                .on("fi_opkey", "tmc_opkey")
                .select(new String[]{"tmc_number","fi_number", "sheduleplanid", "fi_entitynumber", "tmc_entitynumber", "fi_opkey", "tmc_opkey"})
                .finish().filter("tmc_number is not null");
        // Counting and iterating are done on copies, so each pass reads its own copy of
        // matchDataSet. If no schema matches, an empty map is returned before sch_schedule is
        // queried. Every data set made here, copies included, is closed before returning.
        DataSet countDataSet = matchDataSet.copy();
        int matchCount = countDataSet.count("tmc_number", true);
        countDataSet.close();
        if (matchCount == 0) {
            intellExecSchemaDataSet.close();
            matchDataSet.close();
            return result;
        }
        // Plan ids can repeat when several matches share one plan. They only feed the "in" filter
        // below.
        List<Object> shedulePlanIds =  new ArrayList<>(10);
        DataSet planIdDataSet = matchDataSet.copy();
        for(Row row:planIdDataSet){
            shedulePlanIds.add(row.get("sheduleplanid"));
        }
        planIdDataSet.close();

        // A plan counts as active when its end time is later than now and its repeat mode is not
        // "n".
        QFilter schedulePlanQFilter = new QFilter("id", "in", shedulePlanIds)
                .and("endtime", ">", new Date())
                .and("repeatmode", "!=", "n");
        DataSet schedulePlanDataSet = QueryServiceHelper.queryDataSet("checkExistIntellExecSchema_sch_schedule", "sch_schedule", "id,endtime,repeatmode", new QFilter[]{schedulePlanQFilter}, null);


        // Matches are kept only if their plan passed that filter, and they are ordered by
        // tmc_number.
        DataSet activeDataSet =   matchDataSet.leftJoin(schedulePlanDataSet).on("sheduleplanid","id")
                .select(new String[]{"tmc_number","fi_number","sheduleplanid","id","endtime","repeatmode"})
                .finish().filter("id is not null").orderBy(new String[]{"tmc_number"});

        DataSet resultDataSet = activeDataSet.copy();
        for(Row  row:resultDataSet){
            String tmcNumber = row.getString("tmc_number");
            // Rows are grouped by schedule number. For example, rows (T1,FA), (T1,FB) and (T2,FA)
            // give {T1:[FA,FB], T2:[FA]}.
            if(result.containsKey(tmcNumber)){
                result.get(tmcNumber).add(row.getString("fi_number"));
            }else{
                result.put(tmcNumber,new HashSet<>(16));
                result.get(tmcNumber).add(row.getString("fi_number"));
            }
        }
        resultDataSet.close();
        intellExecSchemaDataSet.close();
        matchDataSet.close();
        schedulePlanDataSet.close();
        activeDataSet.close();

        return result;
    }


    /**
     * The robot numbers are joined with commas into the %s of the localized message, for example
     * {R1,R2} gives "R1,R2". Their order follows the set's iteration.
     */
    public static String getWarningMessage(Set<String> numbers ) {
        return ResManager.loadKDString("已存在有效的相同“业务操作”的“智能执行方案”（机器人编码：%s），为避免后台调度执行冲突，请检查方案条件设置是否相同，避免重复配置。","ScheduleBussinessOperateHelper_0","tmc-fcs-common",String.join(",",numbers));

    }


    /**
     * 获取调度任务配置过滤指定实体的QFilter
     */
    public static QFilter getQFilterByFilterConfig() {
        // All filter configs are read, regardless of app.
        Map<Object, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("fcs_schedulefilterconf",
                "entitynumber,opkey", new QFilter[]{});
        // The chain starts from an always-false condition, so only the clauses ORed on below can
        // match. With no configs, only the job clause is left.
        QFilter qFilter  = QFilter.of("1!=1");
        for (Map.Entry<Object, DynamicObject> entry : configs.entrySet()) {
            DynamicObject config = entry.getValue();
            List<String> entitynumbers = Arrays.stream(config.getString("entitynumber").split(",")).collect(Collectors.toList());
            // Each config adds an operation-task clause for its listed entities. That clause is
            // further limited to the config's operation keys only when opkey is set.
            QFilter taskFilter = new QFilter("tasktype","=","operation");
            taskFilter.and("bussiness","in", entitynumbers);
            String opkey = config.getString("opkey");
            if (EmptyUtil.isNoEmpty(opkey)) {
                taskFilter.and("taskentry.operatekey", "in", Arrays.stream(opkey.split(",")).collect(Collectors.toList()));
            }
            qFilter.or(taskFilter);

        }

        // Job-type tasks whose schedule job belongs to the BEI app are always included as well.
        qFilter.or(new QFilter("tasktype","=","job").and("taskentry.schejob.appid","=", TmcAppEnum.BEI.getValue()));
        return qFilter;
    }

}
