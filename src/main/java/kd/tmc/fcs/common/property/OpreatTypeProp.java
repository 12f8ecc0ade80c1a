/*
 * Defines operation key strings for bill forms and groups them into one black list and several
 * white lists. Every list is built with Arrays.asList, so it is fixed in size: add or remove
 * throws UnsupportedOperationException, and contains compares with equals.
 */
package kd.tmc.fcs.common.property;

import java.util.Arrays;
import java.util.List;

/**
 * @Description 操作类型
 *
 */
public class OpreatTypeProp {
    /**
     * 暂存
     */
    public final static String committobe = "committobe";
    /**
     * 新增
     */
    public final static String op_new = "new";

    /**
     * 修改
     */
    public final static String modify = "modify";
    /**
     * 查看
     */
    public final static String view = "view";
    /**
     * 保存
     */
    public final static String save = "save";

    /**
     * 删除
     */
    public final static String delete = "delete";
    /**
     * 审核
     */
    public final static String audit = "audit";
    /**
     * 反审核
     */
    public final static String unaudit = "unaudit";
    /**
     * 禁用
     */
    public final static String disable = "disable";
    /**
     * 启用
     */
    public final static String enable = "enable";
    /**
     * 关闭
     */
    public final static String close = "close";
    /**
     * 返回
     */
    public final static String returndata = "returndata";
    /**
     * 提交
     */
    public final static String submit = "submit";
    /**
     * 撤销
     */
    public final static String unsubmit = "unsubmit";
    /**
     * 复制
     */
    public final static String copy = "copy";
    /**
     * 刷新
     */
    public final static String refresh = "refresh";
    /**
     * 选项
     */
    public final static String option = "option";
    /**
     * 提交并新增
     */
    public final static String submitandnew = "submitandnew";
    /**
     * 保存并新增
     */
    public final static String saveandnew = "saveandnew";
    /**
     * 第一条
     */
    public final static String first = "first";
    /**
     * 上一条
     */
    public final static String previous = "previous";
    /**
     * 下一条
     */
    public final static String next = "next";
    /**
     * 最后一条
     */
    public final static String last = "last";
    /**
     * 导入业务数据
     */
    public final static String importdata = "importdata";
    /**
     * 从excel导入
     */
    public final static String importdetails = "importdetails";
    /**
     * 从excel模板导入
     */
    public final static String importtemplatelist = "importtemplatelist";
    /**
     * 下载模板
     */
    public final static String importtemplate = "importtemplate";
    /**
     * 从excel导出
     */
    public final static String exportlist = "exportlist";
    /**
     * 从excel清单导出
     */
    public final static String exportlist_expt = "exportlist_expt";
    /**
     * 从excel导出(已选中)
     */
    public final static String exportdetails = "exportdetails";
    /**
     * 导入导出设置
     */
    public final static String importexport_userset = "importexport_userset";
    /**
     * 新增分录
     */
    public final static String newentry = "newentry";
    /**
     * 删除分录
     */
    public final static String deleteentry = "deleteentry";
    /**
     * 复制分录行
     */
    public final static String copyentryrow = "copyentryrow";
    /**
     * 打印预览
     */
    public final static String printpreview = "printpreview";
    /**
     * 打印
     */
    public final static String print = "print";
    /**
     * 打印设置
     */
    public final static String printsetting = "printsetting";
    /**
     * 下推
     */
    public final static String push = "push";
    /**
     * 下推并保存
     */
    public final static String pushandsave = "pushandsave";
    /**
     * 上查
     */
    public final static String trackup = "trackup";
    /**
     * 下查
     */
    public final static String trackdown = "trackdown";
    /**
     * 查看流程图
     */
    public final static String viewflowchart = "viewflowchart";

    /**
     * Appears in every list except blackList, and matches none of the form operation constants
     * above.
     */
    public final static String donothing="donothing";


    /**
     * Holds 34 keys. It shares no key with whiteList, yet the two together leave out submitandnew,
     * saveandnew, push and pushandsave, so a check against only one list treats those four
     * differently from a check against the other. op_new carries the value new because new is a
     * Java keyword and cannot name the field.
     */
    public static List<String> blackList = Arrays.asList(new String[] { op_new, delete,
        copyentryrow, newentry, deleteentry,
        close, exportdetails, exportlist,
        exportlist_expt, first, next, modify, last, previous,
        importdata, importdetails,
        importexport_userset, importtemplatelist,
        importtemplate, refresh, copy,
        print, printpreview, printsetting,
        option, returndata, view, viewflowchart,
        trackdown, trackup, unaudit, unsubmit, enable, disable });

    /**
     * These five keys without save make up RISK_TRADE_WARN_LIST; suspectWhiteList also drops save
     * but adds push and pushandsave.
     */
    public static List<String> whiteList=Arrays.asList(new String[] { save, submit, audit,
        donothing, committobe });

    //可疑交易可操作的按钮
    public static List<String> suspectWhiteList=Arrays.asList(new String[]{submit, audit,
        donothing, committobe,push,pushandsave });


  //任务行为可操作的按钮
    public static List<String> taskFlowBeginWhiteList=Arrays.asList(new String[]{save, submit, audit,unaudit,unsubmit,pushandsave,donothing });

    /**
     * Equals taskFlowBeginWhiteList plus delete. Its delete, unaudit and unsubmit also sit in
     * blackList, so the outcome for those keys depends on which list a caller consults.
     */
    public static List<String> taskFlowWhiteList=Arrays.asList(new String[]{save, submit, audit,unaudit,unsubmit,pushandsave,delete,donothing});

    /**
     * Has the same keys as suspectWhiteList without push and pushandsave; contains is a linear
     * scan over four entries.
     */
    public static List<String> RISK_TRADE_WARN_LIST=Arrays.asList(new String[]{  submit, audit,
            donothing, committobe });
}
