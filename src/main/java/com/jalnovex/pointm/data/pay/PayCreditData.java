/*
 * Card payment result fields, plus toRemoteData, which turns them into a Pay, the subclass whose
 * toDbData converts back. Each conversion assigns fields one by one by name, so a field added to
 * this class is carried across only if it is also added to both methods.
 */
package com.jalnovex.pointm.data.pay;

import com.jalnovex.pointm.remote.Pay;

public class PayCreditData
{
	public long id;
	public String payTranSerial;
	public String byActive;
	public String rErrCode; 		// 오류 코드
	public String Tran; 			// TR 코드
	public String LEDCode; 			// 전문 결과 코드
	public String LEDMessage; 		// 거래응답 메시지
	
	public long createdStamp;
	public String CardBinNum; 		// 카드번호
	public String Install;			// 할부개월
	/**
	 * The amount is kept as text here, while KioskPayInfo holds its amounts as longs.
	 */
	public String AmountNum; 		// 거래금액
	public String TaxNum;
	public long SevDateTime;
	public String Authno; 			//승인번호
	public String CreditMbrCode;	//가맹점번호
	public String IssuerName; 		// 발급사
	public String PurchaseName; 	// 매입사
	public String ServerMsg1;
	public String PrintMsg1; 		// 출력 문자열
	public String PurchaseCode;
	public String IssuerCode;
	public String CardTypeGubun; 	// 카드타입
	public String VANUnqTranNum;

	public PayCreditData() {
	}
	
	/**
	 * Builds a new Pay, which has every field of this class through inheritance, and copies values
	 * into it by name; string fields end up referring to the same String objects.
	 */
	public Pay toRemoteData () {
		Pay result = new Pay();
		result.id = id;
		result.byActive = byActive;
		result.rErrCode = rErrCode;
		result.Tran = Tran;
		result.LEDCode = LEDCode;
		result.LEDMessage = LEDMessage;
		result.createdStamp = createdStamp;
		result.CardBinNum = CardBinNum;
		result.Install = Install;
		result.AmountNum = AmountNum;
		result.TaxNum = TaxNum;
		result.SevDateTime = SevDateTime ;
		result.Authno = Authno;
		result.CreditMbrCode = CreditMbrCode;
		result.IssuerName = IssuerName;
		result.PurchaseName = PurchaseName;
		result.ServerMsg1 = ServerMsg1;
		result.PrintMsg1 = PrintMsg1;
		result.PurchaseCode = PurchaseCode;
		result.IssuerCode = IssuerCode;
		result.CardTypeGubun = CardTypeGubun;
		result.VANUnqTranNum = VANUnqTranNum;
		
		return result;
	}
}
