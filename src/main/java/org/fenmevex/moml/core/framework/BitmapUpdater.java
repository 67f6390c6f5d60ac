package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

/**
 * 로딩된 {@link Bitmap}을 {@link BitmapSlot}에 반영하기 위한 Runnable입니다.
 *
 * <p>{@link BitmapSlot#setBitmap}으로 비트맵을 설정한 뒤, 설정된 비트맵을
 * {@link BitmapSlot#notifyRequests}로 모든 요청에 전달합니다.</p>
 */
final class BitmapUpdater implements Runnable {
	/** 비트맵을 가지는 슬롯 */
	private BitmapSlot slot;
	/** 로딩된 비트맵 */
	private Bitmap bitmap; 
	
	/**
	 * {@link #slot}, {@link #bitmap}을 초기화합니다.
	 * 
	 * @param slot {@link #slot}
	 * @param bitmap {@link #bitmap}
	 * @return {@link Runnable}
	 */
	public final Runnable init(BitmapSlot slot, Bitmap bitmap) {
		this.slot = slot;
		this.bitmap = bitmap;
		// Returns itself so the call can be passed straight on as a Runnable.
		return this;
	}
	
	/**
	 * 슬롯에 {@link #bitmap}을 설정하고, 설정된 비트맵이 있으면 모든 요청에 전달합니다.
	 * 로딩 실패 시 bitmap은 null입니다.
	 */	 
	@Override
	public final void run() {
		// A null bitmap still clears the slot, and the old bitmap's requests get null.
		slot.setBitmap(bitmap);
		if (slot.getBitmap() != null) {
		    slot.notifyRequests(true, null, slot.getBitmap());
		}
	}
}
