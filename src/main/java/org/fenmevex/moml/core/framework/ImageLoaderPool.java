package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 이미지 로더 워커 풀을 관리하는 싱글톤입니다.
 *
 * <p>기본 10개의 {@link ImageWorker} 스레드를 생성하고, 대기열({@code pending})과 실행 중({@code running}) 목록으로 작업을 관리합니다.
 * 같은 경로의 작업은 동시에 하나만 실행되도록 제어합니다.</p>
 */
public final class ImageLoaderPool {

	/**
	 * Raw lists of ImageWorker and ImageLoadTask. They are read and changed only inside methods
	 * synchronized on the pool.
	 */
	private ArrayList workers = new ArrayList();  
	private ArrayList pending = new ArrayList();
	private ArrayList running = new ArrayList(); 
	  
	private static ImageLoaderPool instance;
	/**
	 * getInstance starts this many workers whenever the worker list size differs from it.
	 */
	private static int threadCount = 10;
	
	/**
	 * 다른 scope에서 접근을 허용하지 않습니다.
	 */
	private ImageLoaderPool() {
	
	}
	
	/**
	 * 실행 중인 작업 중에 같은 경로의 작업이 있는지 검사합니다.
	 *
	 * @param path 검사할 작업 경로
	 * @return 실행 중인 작업에 path와 같은 경로가 있을 경우 true, 그렇지 않으면 false 
	 */
	private synchronized boolean hasRunningTask(String path) {
		Iterator iter = running.iterator();
		boolean found = false;
		while(iter.hasNext()) { 
			if( ((ImageLoadTask)iter.next()).getPath().equals(path)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * 실행 중인 task 중 {@code key}가 일치하는 task를 취소합니다.
	 * 
	 * @param key 취소할 task의 {@link ImageKey}
	 */
	private synchronized void cancelRunningByKey(ImageKey key) {
		Iterator iter = running.iterator();
		while(iter.hasNext()) {
			ImageLoadTask task = (ImageLoadTask)iter.next();
			// Keys are compared by identity here, but pending removal uses equals.
			if( task.getTarget().getKey() == key ) {
				task.cancel();
			}
		}
	}
	
	/**
	 * 실행 중인 task 중 {@code key}, {@code path}가 일치하는 task를 찾아 취소시킵니다.
	 *
	 * @param key 취소할 task의 {@link ImageKey}
	 * @param path 취소할 task의 요청 경로
	 */
	private synchronized void cancelRunningByKeyAndPath(ImageKey key, String path) {
		Iterator iter = running.iterator();
		while(iter.hasNext()) {
			ImageLoadTask task = (ImageLoadTask)iter.next();
			ImageKey taskKey = task.getTarget().getKey();
			
			// 현재 수행되는 task의 key, sourcePath 값을 체크하여 인자와 매치하는 태스크를 선택합니다.
			if( taskKey == key && task.getSourcePath().equals(path)) {
				task.cancel();
			}
		}
	}
	
	/**
	 * 수행 대기열에서 {@code key}가 일치하는 task를 {@code remove}합니다.
	 *
	 * @param key 제거할 task의 {@link ImageKey}
	 */
	private synchronized void removePendingByKey(ImageKey key) {
	    Iterator iter = pending.iterator();
	    while(iter.hasNext()) {
	        ImageLoadTask task = (ImageLoadTask)iter.next();
	        if (task.getTarget().getKey().equals(key)) { 
	            iter.remove();
	            // A task removed before it runs never finishes, so its busy count is released
	            // here. Running tasks are only cancelled and leave through finish().
	            task.getHolder().getBusyCounter().decrement();
	        }
	    }
	}
	
	/**
	 * 수행 대기열에서 {@code key}, {@code path}가 일치하는 task를 {@code remove}합니다.
	 *
	 * @param key 제거할 task의 {@link ImageKey}
	 * @param path 제거할 task의 요청 경로
	 */
	private synchronized void removePendingByKeyAndPath(ImageKey key, String path) {
		Iterator iter = pending.iterator();
		while(iter.hasNext()) {
			ImageLoadTask task = (ImageLoadTask)iter.next();
			if (task.getTarget().getKey().equals(key)
					&& task.getSourcePath().equals(path)) { 
				iter.remove();
				task.getHolder().getBusyCounter().decrement();
			}
		}
	} 
	
	/**
	 * 수행 대기열에서 같은 경로의 작업이 실행 중이지 않은 첫 task의 index를 반환합니다.
	 * 
	 * @return 수행 가능한 {@link #pending} index, 없으면 -1
	 */ 	
	private synchronized int findRunnableIndex() {
		int result = -1;
		
		if( pending.size() <= 0 ) {
			return result;
		}
		
		int index = 0;
		Iterator iter = pending.iterator();
		while( true ) { 
			ImageLoadTask task = (ImageLoadTask)iter.next();
			// Pending tasks are scanned oldest first. Tasks whose path is already running are
			// skipped but stay queued, so one path never loads twice at once.
			if( false == hasRunningTask(task.getPath())) {
				result = index;
				break;
			}
			if( !iter.hasNext() ) {
				break;
			}
			index++;
		} 
		return result;
	}
	
	/**
	 * 풀 인스턴스를 반환하며, 워커 스레드 수가 {@link #threadCount}와 다르면 워커 스레드를 생성하여 시작합니다.
	 * 
	 * @return 풀 인스턴스
	 */
	public static synchronized ImageLoaderPool getInstance() {
		if (instance == null) {
			instance = new ImageLoaderPool();
		}
		// shutdown() empties the worker list, so the next call here starts a new set of threads.
		if( instance != null && instance.workers.size() != threadCount ) {
			for (int i = 0; i < threadCount; i++) {
					ImageWorker newThread = new ImageWorker(instance);
					newThread.setName("imgCache" + Integer.toString(i));
					// 이미지 캐시 워커 쓰레드의 기본 우선순위를 1로 설정합니다.
					newThread.setPriority(Thread.MIN_PRIORITY);
					// Each worker starts at once with this pool, which is why the instance must
					// exist first.
					newThread.start();
					instance.workers.add(newThread); 
			} 
		}
		return instance;
	}

	/**
	 * {@code key}가 일치하는 task를 대기열에서 제거하고 실행 중인 task는 취소합니다.
	 *
	 * @param key 대상 {@link ImageKey}
	 */
	public final synchronized void cancelByKey(ImageKey key) {
		removePendingByKey(key);
		cancelRunningByKey(key);
	}

	/**
	 * {@code key}, {@code path}가 일치하는 task를 대기열에서 제거하고 실행 중인 task는 취소합니다.
	 *
	 * @param key 대상 {@link ImageKey}
	 * @param path 대상 요청 경로
	 */
	public final synchronized void cancelByKeyAndPath(ImageKey key, String path) {
		removePendingByKeyAndPath(key, path);
		cancelRunningByKeyAndPath(key, path);
	}

	/** 
	 * 대기열에 한개의 이미지 로딩 task를 추가하고 대기 중인 워커를 깨웁니다.
	 *
	 * @param task 추가할 task
	 */	 
	public final synchronized void enqueue(ImageLoadTask task) {
		pending.add(task);
		Thread.currentThread().getName();
		// Wakes workers waiting on the pool monitor so they try take() again.
		notifyAll();
	}
	
	/**
	 * {@link #findRunnableIndex()}로 부터 수행 아이템의 index를 받아
	 * 해당 task를 실행 중 목록으로 옮기고 리턴합니다.
	 * 
	 * @return 수행할 task, 처리할 대기열이 없다면 null 
	 */
	public final synchronized ImageLoadTask take() {
		ImageLoadTask task = null;
		int index = findRunnableIndex();
		if( index != -1 ) {
			task = ((ImageLoadTask)pending.get(index));
			// The task is added to running and removed from pending in one synchronized step.
			// Other workers see its path as busy straight away.
			running.add(task);
			pending.remove(index);
		}
		return task;
	}
	
	/**
	 * 완료된 {@code task}를 {@code running} 리스트에서 제거합니다.
	 *
	 * @param task 수행 완료된 task
	 */
	public final synchronized void finish(ImageLoadTask task) {
		running.remove(task);
		// A finished path can unblock queued tasks for the same path, so waiting workers are
		// woken.
		notifyAll();
	}
	
	/**
	 * 모든 {@code worker} 스레드를 {@code interrupt} 시킵니다.
	 */
	public final synchronized void shutdown() {
		Iterator iter = workers.iterator();
		while( iter.hasNext() ) {
			((ImageWorker)(iter.next())).interrupt();
			// Workers are dropped from the list as they are interrupted, leaving it empty.
			iter.remove();
		}
	}

}
