package com.solsavo.inapp;

import com.solsavo.inapp.pdu.Response;

/**
 * 제품 조회, 구매 요청, 구매 내역 조회에 대한 응답을 전달 받기 위한 리스너.
 * 
 */
public interface TStoreListener {

    /**
     * 제품정보 조회에 대한 콜백 리시버.
     * 
     * @param result 제품정보 조회 응답 결과.
     * @param tid    요청 트랜잭션 아이디.
     */
    void onTStoreRequestProductInfoFinished(Response.Result result, int tid);

    /**
     * 제품 구매 요청에 대한 콜백 리시버.
     * @param productId 상품 id
     * @param cancelled 취소 여부
     * @param tid 요청 트랜잭션 아이디.
     */
    void onTStorePurchaseFinished(String productId, boolean cancelled, int tid);

    /**
     * 구매 내역 조회에 대한 콜백 리시버.
     * @param result 구매 내역 조회 응답 결과.
     * @param tid 요청 트랜잭션 아이디.
     */
    void onTStoreQueryInventoryFinished(Response.Result result, int tid);
}
