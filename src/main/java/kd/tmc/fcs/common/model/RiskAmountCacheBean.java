/*
 * Groups bill ids that share one pay account and receive account pair, collecting them in a set so
 * each id is kept once.
 */
package kd.tmc.fcs.common.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *<P>风险金额缓存对象</p> 
 */
public class RiskAmountCacheBean implements Serializable {
	
	private static final long serialVersionUID = -8096292253757322128L;
	
	/**
	 * Being a HashSet, adding an id already present leaves it unchanged, and getIds hands out this
	 * same set.
	 */
	private Set<Long> ids = new HashSet<>(16);				//同一的账号的所有单据id
	private String payAccount;								//出账账号
	private String recAccount;								//入账账号
	
	public Set<Long> getIds() {
		return ids;
	}
	
	public void addIds(Long id) {
		this.ids.add(id);
	}
	
	public void addAllIds(List<Long> idList) {
		this.ids.addAll(idList);
	}
	
	public String getPayAccount() {
		return payAccount;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public String getRecAccount() {
		return recAccount;
	}
	public void setRecAccount(String recAccount) {
		this.recAccount = recAccount;
	}
	
	
}
