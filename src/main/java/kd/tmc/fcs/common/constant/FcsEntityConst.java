/*
 * Holds the string codes of the fcs entities as public static final constants, grouped loosely by
 * area: repeat checks, pay access, suspect bills, task runs, scheduling, risk screening and safety
 * inspection. Nothing here is computed, and every value is the constant's own name in lower case,
 * which gives a quick check for any new entry. Because each is a compile-time constant, Java
 * copies the literal into every class that reads it, so a changed value only takes effect in
 * callers once they are recompiled.
 */
package kd.tmc.fcs.common.constant;

/**
 * @Description Fcs各实体编码
 */
public class FcsEntityConst {
    //单号重复校验
    public static final String FCS_REPEATECHECK = "fcs_repeatecheck";
    //管控设置
    public static final String FCS_CHECKCTRL = "fcs_checkctrl";
    //付款权限
    public static final String FCS_PAYACCESS = "fcs_payaccess";
    //付款权限设置
    public static final String FCS_PAYACCESS_SET = "fcs_payaccess_set";
    //付款权限黑名单
    public static final String FCS_PAYACCESS_BLACKLIST = "fcs_payaccess_blacklist";
    /**
     * Unlabelled record entry of the payaccess group; it shares the fcs_payaccess prefix with the
     * three entries above, so a search on that prefix finds the whole group.
     */
    public static final String FCS_PAYACCESS_RECORD = "fcs_payaccess_record";
    //条件控制
    public static final String FCS_CTRLCONDITION = "fcs_ctrlcondition";
    //单号重复白名单
    public static final String FCS_REPEATCTRL_WHITELIST = "fcs_repeatctrl_whitelist";
    //重复校验日志
    public static final String FCS_REPEATCTRLLOG = "fcs_repeatctrllog";
    //可疑设置
    public static final String FCS_SUSPECTSET = "fcs_suspectset";
    //分析配置
    public static final String FCS_SUSPECTCONFIG = "fcs_suspectconfig";
    //可疑单据
    public static final String FCS_SUSPECTBILL = "fcs_suspectbill";
    //方案匹配
    public static final String FCS_MATCHSCHEME = "fcs_matchscheme";
    //单据版本识别
    public static final String FCS_BILLVERSION = "fcs_billversion";
    /**
     * These two carry no label; like every code here the string must match exactly, case included,
     * because Java string equality is case-sensitive.
     */
    public static final String FCS_TASKCONFIG = "fcs_taskconfig";
    public static final String FCS_MICROSERVICE = "fcs_microservice";
    //运行日志详情
    public static final String FCS_TASKEXEDETAIL_LOG = "fcs_taskexedetail_log";
    //运行日志汇总
    public static final String FCS_TASKEXESUM_LOG = "fcs_taskexesum_log";
    //任务进度控制
    public static final String FCS_TASKEXECUTE_PROGRESS = "fcs_taskexecute_progress";
    /**
     * Unlabelled task and coverage codes that follow the same lowercase underscore pattern as
     * their named neighbours.
     */
    public static final String FCS_TASKFLOW = "fcs_taskflow";
    public static final String FCS_COVERRATE = "fcs_coverrate";
    //付款多维度风险
    public static final String FCS_PAYACCESS_NEWPARAM = "fcs_payaccess_newparam";
    //单据版本策略设置
    public static final String FCS_BILLVERSION_SET = "fcs_billversion_set";
    //本体异常数据（含错账）
    public static final String FCS_CHANGEAPPLY_CDV = "fcs_changeapply_cdv";
    //导出方案
    public static final String FCS_EXPORTSCHEME = "fcs_exportscheme";
    //快照方案
    public static final String FCS_SNAPSCHEME = "fcs_snapscheme";
    /**
     * Name and value both read exoprt; keep the literal exactly as written, since any other
     * spelling is a different code.
     */
    public static final String FCS_EXOPRT_PARAMS = "fcs_exoprt_params";
    /**
     *	安全巡检
     */
	public static final String FCS_SAFETYINSPECT = "fcs_safetyinspect";
	/**
	 *	租户白名单
	 */
	public static final String FCS_TENANTWHITE = "fcs_tenantwhite";

	/**
	 *	安全巡检-安全配置数据库免密码数据库白名单
	 */
	public static final String FCS_SAFETYSETDMPWHITE = "fcs_safetysetdmpwhite";
    /**
     * 方案调度提案表
     */
    public static final String FCS_SCHEDULE_PROPOSAL = "fcs_schedule_proposal";
    /**
     * 方案调度业务操作设置单据
     */
    public static final String FCS_SCHEDULE_BUSSOPER = "fcs_schedule_bussoper";
    /**
     * 方案调度任务表
     */
    public static final String FCS_SCHEDULE_TASK = "fcs_schedule_task";
    /**
     * 方案调度单据参数
     */
    public static final String FCS_SCHEDULE_PARAM = "fcs_schedule_param";
    /**
     * Five unlabelled schedule codes; the three log entries differ only in the words detail and
     * opersum, so check the suffix when picking one.
     */
    public static final String FCS_SCHEDULE_PARAMOP = "fcs_schedule_paramop";
    public static final String FCS_SCHEDULE_OPERCONFIG = "fcs_schedule_operconfig";
    public static final String FCS_SCHEDULE_LOG = "fcs_schedule_log";
    public static final String FCS_SCHEDULEDETAIL_LOG = "fcs_scheduledetail_log";
    public static final String FCS_SCHEDULEOPERSUM_LOG = "fcs_scheduleopersum_log";

    /**
     * Unlabelled error data and risk screening codes; errordata and errordata_layout differ only
     * in their suffix.
     */
    public static final String FCS_ERRORDATA = "fcs_errordata";
    public static final String FCS_ERRORDATA_LAYOUT = "fcs_errordata_layout";
    public static final String FCS_RISKDIAGITEM = "fcs_riskdiagitem";
    public static final String FCS_REAL_SCREENING = "fcs_real_screening";
    public static final String FCS_RISKTRADE_PLATFORM = "fcs_risktrade_platform";
    public static final String FCS_RISKSCREENING = "fcs_riskscreening";

    //错误字段映射
    public static final String FCS_ERRORFIELD_MAP = "fcs_errorfield_map";

    //疑似单据分析
    public static final String FCS_SHAM_ANALYSE = "fcs_sham_analyse";

    //浮层交互配置
    public static final String FCS_FLOAT_LAYER = "fcs_float_layer";
    /**
     * Three risk log codes that differ only in the middle word: none, bill or screen.
     */
    public static final String FCS_RISK_LOG = "fcs_risk_log";
    public static final String FCS_RISKBILL_LOG = "fcs_riskbill_log";
    public static final String FCS_RISKSCREEN_LOG = "fcs_riskscreen_log";

    //风险特征排除
    public static final String FCS_RISKFEATURE_CULLING = "fcs_riskfeature_culling";

    // 执行进度查看
    public static final String FCS_REAL_PROGRESSTASK = "fcs_real_progresstask";
    // 调度方案过滤配置单
    public static final String FCS_SCHEDULEFILTERCONF = "fcs_schedulefilterconf";
	/**
	 *	均衡模型  fcs_balancemodel
	 */
	public static final String FCS_BALANCEMODEL = "fcs_balancemodel";
}
