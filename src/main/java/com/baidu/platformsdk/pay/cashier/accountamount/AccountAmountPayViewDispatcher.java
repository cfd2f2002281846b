/*
 * Holds the pay amounts and flags for the cashier and works out which payment mix applies.
 * setupPayData must run first. It loads the balance, total and voucher and kudian lists, and when
 * the balance is positive it puts a balance entry at the head of the voucher list. The view then
 * sets payMode and the selected voucher or kudian. computeState maps payMode and the amounts to a
 * STATE_* code kept in the static currentState. getNeedPayAmount, the availability tests and the
 * merge tests build their results from these fields. Every long amount is compared directly with
 * PayAmountUtils.yuanToCents results, so they share that unit.
 */
package com.baidu.platformsdk.pay.cashier.accountamount;

import com.baidu.platformsdk.pay.coder.Kudian;
import com.baidu.platformsdk.pay.coder.Voucher;
import com.baidu.platformsdk.pay.model.PayAmountUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 其他支付方式样式控制类
 */
public class AccountAmountPayViewDispatcher {


	/**
	 * 默认值（无百度币、无代金券、无库点）
	 */
	public static final int MODE_NONE = 0;
	
	/**
	 * 百度币
	 */
	public static final int MODE_BEAN = 1;

	/**
	 * 新版本代金券
	 */
	public static final int MODE_VOUCHER = 2;
	
	/**
	 * 库点
	 */
	public static final int MODE_KUDIAN = 4;
	
	/**
	 * 百度币+新版本代金券
	 */
	public static final int MODE_BEAN_VOUCHER = 3;

	
	/**
	 * 百度币+库点
	 */
	public static final int MODE_BEAN_KUDIAN = 5;

	/**
	 * 自定义金额
	 */
	public static final int MODE_CUSTOM = 100;

	/**
	 * Set by computeState only when payMode is MODE_NONE, and also the starting value of
	 * currentState.
	 */
	public static final int STATE_NONE = 0;

	/**
	 * 百度币足够支付
	 */
	public static final int STATE_BEAN_FULL = 1;

	/**
	 * 百度币部分支付
	 */
	public static final int STATE_BEAN_PARTIAL = 2;

	/**
	 * 新版代金券足额支付
	 */
	public static final int STATE_VOUCHER_FULL = 3;

	/**
	 * 新版代金券部分支付
	 */
	public static final int STATE_VOUCHER_PARTIAL = 4;

	/**
	 * 新版代金券与百度币混合支付
	 */
	public static final int STATE_MERGE_VOUCHER = 5;
	
	/**
	 * 库点足额支付
	 */
	public static final int STATE_KUDIAN_FULL = 6;
	
	/**
	 * 库点部分支付
	 */
	public static final int STATE_KUDIAN_PARTIAL = 7;
	
	/**
	 * 库点与百度币混合支付
	 */
	public static final int STATE_MERGE_KUDIAN = 8;
	
	/**
	 * Static, so it is shared by every instance and keeps the last computeState result from any of
	 * them.
	 */
	public static int currentState = STATE_NONE;

    /**
     * Same value as MODE_CUSTOM; computeState returns it for custom mode and getNeedPayAmount then
     * falls to its default 0.
     */
    public static final int STATE_CUSTOM = 100;
    
	/**
	 * computeState compares this by equality; a value outside the MODE_* constants leaves
	 * currentState at its previous value.
	 */
	public int payMode = MODE_NONE;

	/**
	 * Taken from the noCashAmount argument; it gates every availability test and
	 * shouldShowPayView, and when it is false with a positive balance, isBalancePayOnly is true.
	 */
	private boolean payEnabled;

	private boolean kudianUsed;

	private List<Kudian> kudianList;

	private Kudian selectedKudian;

	private boolean voucherUsed;

	/**
	 * The empty list is replaced by the list given to setupPayData, and that same list then
	 * receives the inserted balance entry.
	 */
	private List<Voucher> voucherList = new ArrayList<Voucher>();

	private boolean noPayAllowed;

	private long balance;

	private long totalAmount;

	private boolean beanUsed = false;

	private Voucher selectedVoucher;

	private String inputAmount;

	/**
	 * Set by setSelectedVoucher with a non-null voucher and by applyVoucher; it stays 0 until
	 * then, which the remain and state methods treat as "no voucher".
	 */
	private long voucherValue;

	private long kudianValue;

	public boolean isVoucherUsed() {
		return voucherUsed;
	}

	public void setVoucherUsed(boolean voucherUsed) {
		this.voucherUsed = voucherUsed;
	}

	public boolean isBeanUsed() {
		return beanUsed;
	}

	public void setBeanUsed(boolean beanUsed) {
		this.beanUsed = beanUsed;
	}

	/**
	 * Calling this with a null voucherList throws a NullPointerException at the isEmpty check;
	 * payMode changes only in the custom case, otherwise it keeps its previous value.
	 */
	public void setupPayData(long balance, long totalAmount,
							 List<Voucher> voucherList, boolean noPayAllowed, boolean noCashAmount,
							 List<Kudian> kudianList) {
		this.balance = balance;
		this.totalAmount = totalAmount;
		this.voucherList = voucherList;
		this.kudianList = kudianList;
		this.noPayAllowed = noPayAllowed;
		this.payEnabled = noCashAmount;
		if(!noCashAmount&&balance>0){
			setPayMode(MODE_CUSTOM);
		}
		// Checked before the balance entry is inserted, so voucherUsed reflects only the caller's
		// vouchers.
		if (!this.voucherList.isEmpty()) {
			voucherUsed = true;
		}
        // The amount is the balance formatted by formatYuan and parsed back with the
        // default-locale NumberFormat. If parsing throws, neither amount nor type is set, but the
        // entry is still inserted. Because it sits at index 0, getFirstVoucher, isVoucherEnough
        // and isVoucherPayAvailable see it too.
        if(balance>0){
        	//当百度币不为0时，将其加入到代金券列表中
        	Voucher beanFromAccount = new Voucher();
        	try {
        		//将初始余额作为代金券面额
				beanFromAccount.setAmount(NumberFormat.getInstance().parse(PayAmountUtils.formatYuan(balance)).doubleValue());
				beanFromAccount.setVoucherType(Voucher.VoucherType.Baidu_coin_Voucher);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	voucherList.add(0,beanFromAccount);
        	setBeanUsed(true);
        }

		
	}

	public boolean isKudianUsed() {
		return kudianUsed;
	}

	public void setKudianUsed(boolean kudianUsed) {
		this.kudianUsed = kudianUsed;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public String getTotalAmountText() {
		return PayAmountUtils.formatYuanText(totalAmount);
	}

	public boolean isBalanceEnough() {
		return balance >= totalAmount;
	}
	private boolean hasBalance() {
		return balance > 0;
	}
	/**
	 * Calls computeState and so also updates the static currentState. For a total of 1000 and a
	 * balance of 600, MODE_BEAN has a shortfall of 400, gives STATE_BEAN_PARTIAL and returns 600.
	 * MODE_BEAN_VOUCHER with voucherValue 300 returns 700.
	 */
	public long getNeedPayAmount() {
		//外界余额为空时
		if (balance==0) {
			return 0;
		}
		//外界总额为空时
		if (totalAmount==0) {
			return 0;
		}
		switch (computeState()) {
			//默认情况，异常处理
			case STATE_NONE:
				return 0;
			
			//使用百度币支付，百度币足够支付
			case STATE_BEAN_FULL:
				return totalAmount;
			
			//使用百度币支付，百度币不足额支付
			case STATE_BEAN_PARTIAL:
				return balance;

			//使用代金券支付，代金券足额支付，无需现金支付
			case STATE_VOUCHER_FULL:
				return 0;
			
			//使用代金券支付，代金券不足额支付，混合现金支付
			case STATE_VOUCHER_PARTIAL:
				return 0;
			
			//使用百度币+代金券，选择混合支付时，计算显示
			case STATE_MERGE_VOUCHER:
				return  totalAmount - voucherValue;
			
			//使用库点支付，库点足额支付，无需现金支付
			case STATE_KUDIAN_FULL:
				return 0;
			
			//使用库点支付，库点不足额支付，混合现金支付
			case STATE_KUDIAN_PARTIAL:
				return 0;
			
			//使用百度币+库点，选择混合支付时，计算显示
			case STATE_MERGE_KUDIAN:
				return totalAmount - kudianValue; 

			default:
				return 0;
		}
	}

	public String getNeedPayAmountText() {
		return PayAmountUtils.formatYuanText(getNeedPayAmount());

	}

	/**
	 * Never negative: a total of 1000 with a balance of 600 gives 400, and a balance of 1200 gives
	 * 0.
	 */
	public long getBalanceShortfall() {
		if (totalAmount > balance) {
			return totalAmount - balance;
		} else {
			return 0;
		}
	}

	public String getBalanceShortfallText() {
		return PayAmountUtils.formatYuanText(getBalanceShortfall());
	}

	public boolean isAmountEnough(double value) {
		return PayAmountUtils.yuanToCents(value) >= totalAmount;
	}

	/**
	 * Uses the first list entry, not selectedVoucher; after setupPayData with a positive balance
	 * that entry is the balance entry.
	 */
	public boolean isVoucherEnough() {
		return getVoucherValue() >= totalAmount;
	}

	public boolean isKudianEnough() {
		return getKudianValue() >= totalAmount;
	}

	private long getVoucherValue() {
		Voucher voucher = getFirstVoucher();
		if (voucher == null)
			return 0;
		return PayAmountUtils.yuanToCents(voucher.getAmount());
	}

	private long getKudianValue() {
		Kudian kudian = getFirstKudian();
		if (kudian == null)
			return 0;
		return PayAmountUtils.yuanToCents(kudian.getAmount());
	}

	
	private Voucher getFirstVoucher() {
		if (voucherList == null || voucherList.isEmpty())
			return null;
		return voucherList.get(0);
	}
	
	private Kudian getFirstKudian() {
		if (kudianList == null || kudianList.isEmpty())
			return null;
		return kudianList.get(0);
	}

	/**
	 * A null argument clears the selection but keeps the previous voucherValue.
	 */
	public void setSelectedVoucher(Voucher selectedVoucher) {
		this.selectedVoucher = selectedVoucher;
		if (selectedVoucher != null) {
			voucherValue = PayAmountUtils.yuanToCents(selectedVoucher.getAmount());
		}
	}

	public void setSelectedKudian(Kudian selectedKudian) {
		this.selectedKudian = selectedKudian;
		if (selectedKudian != null) {
			kudianValue = PayAmountUtils.yuanToCents(selectedKudian.getAmount());
		}
	}

	public Voucher getSelectedVoucher() {
		return selectedVoucher;
	}
	
	public Kudian getSelectedKudian() {
		return selectedKudian;
	}

	public String getVoucherRemainText() {
		return PayAmountUtils.formatYuanText(getVoucherRemain());
	}
	
	public String getKudianRemainText() {
		return PayAmountUtils.formatYuanText(getKudianRemain());
	}

	/**
	 * A total of 1000 with a voucherValue of 300 leaves 700; a voucherValue of 1200 leaves 0.
	 */
	public long getVoucherRemain() {
		//当前代金券为空时
		if (voucherValue==0) {
			return 0;
		}
		//当前总额为空时
		if (totalAmount==0) {
			return 0;
		}
		if (totalAmount > voucherValue) {
			return totalAmount - voucherValue;
		} else {
			return 0;
		}
	}

	/**
	 * Sets voucherValue like setSelectedVoucher but leaves selectedVoucher unchanged. The result
	 * is not clamped: a total of 1000 with a 1200 voucher returns -200. A null voucher throws a
	 * NullPointerException.
	 */
	public long applyVoucher(Voucher voucher) {
		voucherValue = PayAmountUtils.yuanToCents(voucher.getAmount());
		//当前代金券为空时
		if (voucherValue==0) {
			return 0;
		}
		//当前总额为空时
		if (totalAmount==0) {
			return 0;
		}
		return totalAmount - voucherValue;
	}
	
	/**
	 * Unlike getBalanceShortfall this is not clamped, so it is negative when the balance exceeds
	 * the total.
	 */
	public long getBalanceGap() {
		return totalAmount - balance;
	}
	
	public long getKudianRemain() {
		//当前库点为空时
		if (kudianValue==0) {
			return 0;
		}
		//当前总额为空时
		if (totalAmount==0) {
			return 0;
		}
		if (totalAmount > kudianValue) {
			return totalAmount - kudianValue;
		} else {
			return 0;
		}
	}

	/**
	 * @Title: 百度币支付是否可用状态
	 * @Description:当不支持现金支付时，百度币不能用
	 */
	public boolean isBeanPayAvailable(){
		return payEnabled && hasBalance() && !noPayAllowed;
	}
	
	/**
	 * @Title: 代金券支付是否可用状态
	 * @Description:当不支持现金支付时，代金券不能用
	 */
	public boolean isVoucherPayAvailable(){
		return payEnabled && !noPayAllowed && ((voucherList!=null && !voucherList.isEmpty()));
	}
	
	/**
	 * @Title: 库点支付是否可用状态
	 * @Description:当不支持现金支付时，库点不能用
	 */
	public boolean isKudianPayAvailable(){
		return payEnabled && !noPayAllowed && ((kudianList!=null && !kudianList.isEmpty()));
	}
	
	
	/**
	 * @Title: 不存在单张代金券的值大于百度币的现象
	 */
	public boolean isVoucherWithinBalance(){
		// Looks only at index 0, which after setupPayData with a positive balance is the inserted
		// balance entry.
		boolean largeUntilBalanceExists = false;
		if(voucherList!=null && !voucherList.isEmpty() &&
				PayAmountUtils.yuanToCents(voucherList.get(0).getAmount())>balance)
		{
			largeUntilBalanceExists=true;
		}
		return !largeUntilBalanceExists;
	}
	
	/**
	 * @Title: 不存在单张库点的值大于百度币的现象
	 */
	public boolean isKudianWithinBalance(){
		boolean largeUntilBalanceExists = false;
		if(kudianList!=null && !kudianList.isEmpty() &&
				PayAmountUtils.yuanToCents(kudianList.get(0).getAmount())>balance)
		{
			largeUntilBalanceExists=true;
		}
		return !largeUntilBalanceExists;
	}
	
	/**
	 * @Title: 代金券的面额是否大于库点的面额
	 */
	public boolean isVoucherExceedsKudian(){
		long voucherCents = PayAmountUtils.yuanToCents((double) getVoucherValue());
		long kudianCents = PayAmountUtils.yuanToCents((double) getKudianValue());
		return voucherCents>kudianCents;
	}
	
	/**
	 * @Title: 是否存在一个可显示的新代金券
	 */
	public boolean isVoucherDisplayable(){
		// When balance payment is unavailable, any voucher counts as displayable.
		if(isBeanPayAvailable()){
			return isVoucherWithinBalance();
		}else{
			return true;
		}
	}
	
	/**
	 * @Title: 是否存在一个可显示的库点
	 */
	public boolean isKudianDisplayable(){
		if(isBeanPayAvailable()){
			return isKudianWithinBalance();
		}else{
			return true;
		}
	}
	

	private boolean isAnyPayAvailable() {
		return isBeanPayAvailable() || isVoucherPayAvailable() || isKudianPayAvailable() ;
	}
	
	public int getPayMode(){
		return payMode;
	}
	
	public void setPayMode(int mode){
		payMode = mode;
	}

	public List<Voucher> getVoucherList() {
		return voucherList;
	}
	
	public List<Kudian> getKudianList() {
		return kudianList;
	}


	/**
	 * With MODE_VOUCHER and no voucher chosen, voucherValue is 0, so getVoucherRemain returns 0
	 * and the state is STATE_VOUCHER_FULL.
	 */
	public int computeState() {
		if(payMode==MODE_NONE){
			//默认情况										  异常首选方案
			currentState = STATE_NONE;
		}else if(payMode==MODE_BEAN){
			//选择百度币支付    										
			if(getBalanceShortfall() > 0){
				//百度币不足额支付
				currentState = STATE_BEAN_PARTIAL;
			}else{
				//百度币全额支付
				currentState = STATE_BEAN_FULL;
			}
		}else if(payMode==MODE_VOUCHER){
			//选择代金券支付
			if(getVoucherRemain() > 0){
				//代金券不足额支付
				currentState = STATE_VOUCHER_PARTIAL;
			}else{
				//代金券足额支付										
				currentState = STATE_VOUCHER_FULL;
			}
		}else if(payMode==MODE_BEAN_VOUCHER){
			//选择百度币+代金券支付
			currentState = STATE_MERGE_VOUCHER;
		}else if(payMode==MODE_KUDIAN){
			//选择库点支付
			if(getKudianRemain() > 0){
				//库点不足额支付
				currentState = STATE_KUDIAN_PARTIAL;
			}else{
				//库点足额支付										
				currentState = STATE_KUDIAN_FULL;
			}
		}else if(payMode==MODE_BEAN_KUDIAN){
			//选择百度币+库点支付
			currentState = STATE_MERGE_KUDIAN;
		}else if (payMode == MODE_CUSTOM) {
			currentState = STATE_CUSTOM;
		}
		return currentState;
	}
	
	/**
	 * Reads the static value, so it reflects the last computeState call on any instance.
	 */
	public static boolean isKudianPartialState(){
		return currentState == STATE_KUDIAN_PARTIAL;
	}
	
	public boolean shouldShowPayView(){
		return payEnabled && isAnyPayAvailable();
	}
	
	/**
	 * Uses the selected voucherValue. For a total of 1000 and a balance of 600, a voucher of 500
	 * gives true (1100 covers 1000), while a voucher of 300 gives false (900).
	 */
	public boolean isVoucherPartialCover(){
		return balance > 0 && voucherValue > 0 && voucherValue < totalAmount &&
				voucherValue + balance >= totalAmount;
	}

	public boolean isKudianPartialCover(){
		return balance > 0 && kudianValue > 0 && kudianValue < totalAmount &&
				kudianValue + balance >= totalAmount;
	}

	/**
	 * Unlike isVoucherPartialCover, this uses the first list entry and needs both bean and voucher
	 * payment to be available.
	 */
	public boolean isBeanVoucherMergePossible(){
		if(!(isBeanPayAvailable() && isVoucherPayAvailable())){
			return false;
		}
		
		long voucherCents = getVoucherValue();
		return balance < totalAmount && voucherCents < totalAmount && 
				voucherCents + balance >= totalAmount;
	}
	
	public boolean isBeanKudianMergePossible(){
		if(!(isBeanPayAvailable() && isKudianPayAvailable())){
			return false;
		}
		
		long kudianCents = getKudianValue();
		return balance < totalAmount && kudianCents < totalAmount && 
				kudianCents + balance >= totalAmount;
	}

	
	/**
	 * Gives the same result as getBalanceShortfall, as does getBeanDeficit below.
	 */
	public long getBeanShortfall(){
		if(balance >= totalAmount){
			return 0;
		}else{
			return totalAmount - balance;
		}		
	}
	
	public long getBeanDeficit(){
		if(balance >= totalAmount){
			return 0;
		}else{
			return totalAmount - balance;
		}		
	}

	public boolean isBalancePayOnly(){
		return hasBalance() && !payEnabled;
	}

	public String getInputAmount() {
		return inputAmount;
	}

	public void setInputAmount(String inputAmount) {
		this.inputAmount = inputAmount;
	}

	class Test {}
}
