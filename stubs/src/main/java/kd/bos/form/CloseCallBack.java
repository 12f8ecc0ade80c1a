package kd.bos.form;

/**
 * Stand-in for the platform's callback when a shown form closes.
 */
public class CloseCallBack {
}
