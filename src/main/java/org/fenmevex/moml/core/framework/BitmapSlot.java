package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.os.MemoryFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 하나의 이미지 소스(URL 또는 저장소 경로)에 대한 Bitmap 슬롯입니다.
 * 한 슬롯이 여러 {@link ImageTarget}에서 공유될 수 있으며, 하나의 로드 결과를 모든 요청에 전달합니다.
 * 
 * <p>
 * 요청들의 표시/숨김 상태를 집계하여, 더 이상 표시되지 않는 비트맵은 파일로 저장한 뒤 메모리에서 해제하고
 * 다시 표시될 때 파일로부터 복원합니다.
 * </p>
 */
final public class BitmapSlot {

	/** Bitmap을 등록한 MOMLContext */
	private MOMLContext context;
	
	/** URL 소스 */
	private ImageSource source;

	/** 
	 * 이 슬롯을 사용하는 타겟 키별 이미지 요청
	 */
	private HashMap<ImageKey, ImageRequest> requests = new HashMap<ImageKey, ImageRequest>();
	/** 사용 중인 bitmap */
	private Bitmap bitmap;

	/** 메모리 파일 처리 및 로딩 시 전달되는 크기 */
	private int[] maxSize = new int[] {0,0}; 
	
	/** 
	 * 메모리 사용 상태에 대한 집계 정보
	 * 	- 해당 상태가 업데이트 되었는지 확인하는 것으로 로딩이 필요한지 판별
	 */
	private int[] usageCounts = new int[UsageState.USING_MAX.ordinal()];
	
	/** 
	 * 파일 캐시 정보
	 * - 파일이 존재하는지, 저장 당시의 크기가 어느 정도인지를 보관
	 */
	private String filePath;
	/**
	 * savedSize holds the bitmap's width and height at the last save. refreshBitmap reads the file
	 * back only when every requested dimension fits inside it.
	 */
	private boolean fileSaved;
	private int[] savedSize = new int[] {0, 0};
	/**
	 * In memory-cache mode this holds the last save; a new save closes and replaces it. release()
	 * closes and clears it.
	 */
	private MemoryFile memoryFile;
	
	/** 
	 * 파일 캐시를 ZIP 엔트리로 저장할지의 여부
	 */
	private boolean useZip = true;

	/**
	 * {@link BitmapSlot} 인스턴스를 생성합니다.
	 *
	 * @param context 이 이미지 슬롯이 사용될 {@link MOMLContext}
	 * @param source 이 슬롯이 다루는 콘텐츠 소스
	 */
	public BitmapSlot(MOMLContext context, ImageSource source) {
		this.context = context;
		this.source = source;
	}

	/**
	 * 비트맵을 헤더와 픽셀 데이터 형태로 지정 위치에 파일로 저장합니다.
	 *
	 * @param bitmap 저장 대상 {@link Bitmap}
	 * @param dirPath 대상 경로
	 * @param fileName 대상 파일 명
	 *
	 * @return 생성된 파일 경로(실패한 경우 null)
	 */
	private String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		File dirFile = new File(dirPath);
		dirFile.mkdirs();
		File file = new File(dirFile, fileName);
		// 메모리 캐시를 사용하는 경우, MemoryFile을 유지하고 파일은 생성하지 않습니다.
		if (ImageWorker.cacheEnabled) {
			String path = file.getAbsolutePath();
			// Each save encodes the bitmap again, so the memory copy holds the pixels of the last
			// save, the ones savedSize describes.
			if (memoryFile != null) {
				memoryFile.close();
			}
			memoryFile = ImageWorker.encodeToMemoryFile(bitmap, path, maxSize[0], maxSize[1]);
			return path;
		}
		if(useZip) {
			ZipOutputStream zos = null;
			String result = null;
			try {
				zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()), 32768));
				// The path is set as soon as the stream opens. Failures after this point still
				// return it, and only a failure to open the file gives null.
				result = file.getAbsolutePath();
				byte[] head = encodeHeader(bitmap);
				// The header is null when the bitmap has no config. In that case no entry is
				// written and the archive is closed empty.
				if (null != head) {
					// 1픽셀당 4바이트 공간이 필요하므로 너비x높이x4 크기만큼 할당합니다.
					ByteBuffer bb = ByteBuffer.wrap(new byte[bitmap.getWidth() * bitmap.getHeight() * 4]);
					// Pixels go right after the header. Example: a 100x50 bitmap needs 100*50*4 =
					// 20,000 bytes.
					bitmap.copyPixelsToBuffer(bb);
					// The entry takes the file's own name. loadBitmap reads only the first entry,
					// so each file holds exactly one.
					ZipEntry zipEntry = new ZipEntry(fileName);
					zos.putNextEntry(zipEntry);
					zos.write(head);
					zos.write(bb.array());
					zos.flush();
					zos.closeEntry();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if(zos!=null) zos.close();
				}
				catch(Exception e) {}
			}
			return result;
		} else {
			FileOutputStream fos = null;
			String result = null;
			BufferedOutputStream bos = null;
			try {
				fos = new FileOutputStream(file.getAbsolutePath());
				bos = new BufferedOutputStream(fos, 32768);
				byte[] head = encodeHeader(bitmap);
				if (null != head) {
					// 1픽셀당 4바이트 공간이 필요하므로 너비x높이x4 크기만큼 할당합니다.
					ByteBuffer bb = ByteBuffer.wrap(new byte[bitmap.getWidth() * bitmap.getHeight() * 4]);
					bitmap.copyPixelsToBuffer(bb);
					bos.write(head);
					bos.write(bb.array());
					bos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(bos!=null) {
					try {
						bos.close();
					}
					catch(Exception e) {}
				}
			}
			return result;
		}
	}
	
	/**
	 * {@link Bitmap} 정보를 헤더 크기, 가로 크기, 세로 크기, color format을 4, 4, 4, n바이트의 형태로 인코딩합니다.
	 * 헤더 크기 값은 가로, 세로, color format의 길이를 합한 값입니다.
	 * 
	 * <pre>
	 * +------------------+------------------+------------------+------------------+
	 * | 00.HEADER_LENGTH | 04.WIDTH         | 08.HEIGHT        | 12.FORMAT(~)     |
	 * +------------------+------------------+------------------+------------------+
	 * |        4         |        4         |        4         |        n         |
	 * +------------------+------------------+------------------+------------------+
	 * </pre>
	 * 
	 * <p>비트맵이 null 또는 포맷이 null일 경우 null을 반환합니다.</p>
	 * 
	 * @param bitmap 인코딩할 비트맵
	 *
	 * @return 비트맵 헤더 정보를 포함한 바이트 배열
	 */
	private static byte[] encodeHeader(Bitmap bitmap) {
		byte[] header = null;
		if (bitmap != null && bitmap.getConfig() != null) {
			byte[] w = MOMLMisc.intToBytes(bitmap.getWidth());
			byte[] h = MOMLMisc.intToBytes(bitmap.getHeight());
			byte[] cNameArray = bitmap.getConfig().toString().getBytes();
			// Example: config "ARGB_8888" is 9 bytes, so the stored length is 4+4+9 = 17. That
			// count leaves out the length field itself.
			byte[] headerSize = MOMLMisc.intToBytes(4 + 4 + cNameArray.length); // header size = w + h + cNameArray.length
			if(null == cNameArray) {
				return null;
			}
			// Total header size is the 4-byte length plus the stored length. Example: 4 + 17 = 21
			// bytes.
			header = new byte[4 + 4 + 4 + cNameArray.length];
			System.arraycopy(headerSize, 0, header, 0, 4);
			System.arraycopy(w, 0, header, 4, 4); // 04~07
			System.arraycopy(h, 0, header, 4+4, 4); // 08~11
			System.arraycopy(cNameArray, 0, header, 4+4+4, cNameArray.length); // 12~
		}
		return header;
	}
	
	/**
	 * 지정 경로에 같은 이름의 파일이 있으면 뒤에 번호를 붙여 겹치지 않는 이름을 생성합니다.
	 * 
	 * @param dirPath 대상 경로
	 * @param fileName 예: 4_Windows7.jpg
	 *
	 * @return 새로 생성된 이름
	 */
	private static String uniqueFileName(String dirPath, String fileName) {
		File dir = new File(dirPath);
		String result = fileName;
		if (!dir.isDirectory()) {
			return result;
		}
		String[] list = dir.list();
		// A missing or empty directory cannot clash, so the name is returned unchanged.
		if (list == null || list.length == 0) {
			return result;
		}
		int cnt = 0;
		while (containsFile(dirPath, result) == true) {
			// The counter goes after the whole name, extension included. Example: "4_Windows7.jpg"
			// becomes "4_Windows7.jpg1", then "4_Windows7.jpg2".
			result = String.format("%s%d", fileName, ++cnt);
		}

		if (result.equals(fileName)) {
			result = fileName;
			return result;
		}
		return result;
	}
	
	/**
	 * 지정 위치에 지정한 이름을 가진 파일이 해당 경로에 존재하는지를 검사합니다.
	 * 
	 * @param dirPath 검사를 수행할 경로
	 * @param fileName 파일이름
	 *
	 * @return 지정한 이름, 경로의 파일이 존재하면 true, 존재하지 않으면 false 
	 */
	private static boolean containsFile(String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			return false;
		}
		String[] list = dir.list();
		if (list == null || list.length == 0) {
			return false;
		}

		boolean found = false;
		for (int i = 0; i < list.length; i++) {
			String item = list[i];
			if (item.equals(fileName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 파일로부터 bitmap 데이터를 복원하여 반환합니다.
	 * 이때 디코딩에 필요한 가로, 세로, 설정 값을 헤더에서 가져옵니다.
	 * 
	 * <pre>
	 * +------------------+------------------+------------------+------------------+
	 * | 00.HEADER_LENGTH | 04.WIDTH         | 08.HEIGHT        | 12.FORMAT(~)     |
	 * +------------------+------------------+------------------+------------------+
	 * |        4         |        4         |        4         |        n         |
	 * +------------------+------------------+------------------+------------------+
	 * </pre>
	 * 
	 * @param fileName 읽을 파일 경로
	 *
	 * @return 생성된 {@link Bitmap}
	 */
	private Bitmap loadBitmap(String fileName) {
		// 메모리 캐시를 사용하는 경우, MemoryFile에서 Bitmap을 디코딩합니다.
		if (ImageWorker.cacheEnabled) {
			if (memoryFile != null) {
				return ImageWorker.readBitmapFromFile(memoryFile, maxSize);
			}
			return null;
		}
		if(useZip) {
			ZipInputStream inputStream = null;
			Bitmap result = null;
			try {
				inputStream = new ZipInputStream(new FileInputStream(fileName));

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				ZipEntry zipEntry = null;

				byte[] ctn = null;
				// Only the first entry is read. That matches saveBitmap, which writes one entry
				// per file.
				if (null != (zipEntry = inputStream.getNextEntry())) {
					byte[] tmpBuff = new byte[1024 * 100];
					for (;;) { 
						int readSize = inputStream.read(tmpBuff);
						if(readSize == -1 ) break; // EOF
						outputStream.write(tmpBuff, 0, readSize); // last read data
					}
					ctn = outputStream.toByteArray();
				}
				
				// The header is 4 + stored length bytes, so pixel data starts at that offset.
				// Example: offset 21 for ARGB_8888.
				byte[] header = rebuildPayload(ctn);
				byte[] newData = new byte[ctn.length - header.length];
				System.arraycopy(ctn, header.length, newData, 0, newData.length);
				// 헤더 뒤의 픽셀 데이터를 비트맵에 복사합니다.
				result = Bitmap.createBitmap(readWidth(header), readHeight(header), readConfig(header));
				result.copyPixelsFromBuffer(ByteBuffer.wrap(newData));
			} catch (Exception e) {
				// 실패 시 그때까지 생성된 결과를 그대로 반환합니다.
			}
			finally {
				try {
					if(inputStream!=null) inputStream.close();
				}
				catch(Exception e) {}
			}
			return result;
		
		} else {
			BufferedInputStream inputStream = null;
			Bitmap result = null;
			try {
				inputStream = new BufferedInputStream(new FileInputStream(fileName), 32768);

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] tmpBuff = new byte[1024 * 100];

				int readSize = 0;
				while( (readSize= inputStream.read(tmpBuff)) != -1) {
					outputStream.write(tmpBuff, 0, readSize); // last read data
				}

				byte[] inputBuffer = outputStream.toByteArray();
				byte[] header = rebuildPayload(inputBuffer);
				byte[] newData = new byte[inputBuffer.length - header.length];
				System.arraycopy(inputBuffer, header.length, newData, 0, newData.length);
				// 헤더 뒤의 픽셀 데이터를 비트맵에 복사합니다.
				result = Bitmap.createBitmap(readWidth(header), readHeight(header), readConfig(header));
				result.copyPixelsFromBuffer(ByteBuffer.wrap(newData));
			} catch (Exception e) {
				// 실패 시 그때까지 생성된 결과를 그대로 반환합니다.
			}
			finally {
				try {
					if(inputStream!=null) inputStream.close();
				}
				catch(Exception e) {}
			}
			return result;
		}
	}

	/**
	 * {@link Bitmap} 데이터가 담겨진 바이트 배열의 앞 4바이트로 header 길이를 계산하고,
	 * 길이 값을 포함한 header 부분만 잘라 반환합니다.
	 * @param data 헤더를 포함한 원본 데이터
	 *
	 * @return 길이 값과 header를 담은 바이트 배열, 실패 시 null
	 */
	private static byte[] rebuildPayload(byte[] data) {
		byte[] result = null;
		try {
			byte[]  headByte = new byte[4];
			// The first 4 bytes give the length of width, height and config name together. That
			// length does not count these 4 bytes.
			System.arraycopy(data, 0, headByte, 0, 4); // 00~03
			int headSize = MOMLMisc.bytesToInt(headByte);

			byte[] head = new byte[headSize];
			System.arraycopy(data, 4, head, 0, headSize); // 04~

			result = new byte[headByte.length+head.length];
			System.arraycopy(headByte, 0, result, 0, headByte.length);
			System.arraycopy(head, 0, result, headByte.length, head.length); // 04~
		} catch (Exception e) {
			// Any failure, such as data shorter than the stated length, returns null.
			e.getMessage();
		}
		return result;
	}
	
	/**
	 * 이미지 헤더 데이터에서 가로 폭을 읽습니다.
	 *
	 * @param data 헤더 바이트 배열
	 *
	 * @return 이미지 가로 폭, null일경우 -1 값 반환
	 */
	private static int readWidth(byte[] data) {
		if(null==data) {
			return -1;
		}
		byte[]  w = new byte[4];
		// Offsets are relative to the header returned by rebuildPayload, whose length field sits
		// at 0.
		System.arraycopy(data, 4 ,w, 0 , 4);
		return MOMLMisc.bytesToInt(w);
	}

	/**
	 * 이미지 헤더 데이터에서 세로 폭을 읽습니다.
	 *
	 * @param data 헤더 바이트 배열
	 *
	 * @return 이미지 세로 폭, null일경우 -1 값반환
	 */
	private static int readHeight(byte[] data) {
		if(null==data) {
			return -1;
		}
		byte[]  h = new byte[4];
		System.arraycopy(data, 4+4 ,h, 0 , 4); // 08~11
		return MOMLMisc.bytesToInt(h);
	}

	/**
	 * 헤더 바이트 배열에서 설정 문자열을 읽습니다.
	 *
	 * @param data 헤더 바이트 배열
	 *
	 * @return 읽은 {@link Bitmap.Config}
	 */
	private static Bitmap.Config readConfig(byte[] data ) {
		byte[]  headByte = new byte[4];
		System.arraycopy(data, 0, headByte, 0, 4); // 00~03
		int headSize = MOMLMisc.bytesToInt(headByte);

		// Config name length is stored length - 8. Example: 17 - 8 = 9 bytes.
		byte[] cName = new byte[(headSize+4)-(4+4+4)];
		System.arraycopy(data, 4+4+4, cName,0, cName.length); // 12~ number of header size
		// valueOf expects the exact enum name written by encodeHeader. An unknown name throws, and
		// loadBitmap catches it.
		return Bitmap.Config.valueOf(new String(cName));
	}
	
	/**
	 * 저장된 파일의 경로를 반환합니다.
	 * @return {@link #filePath} 
	 */
	private String getFilePath() {
		return filePath;
	}

	/**
	 * 요청들의 사용 상태를 다시 집계하고 이미지를 파일로 저장하거나 복원할 지를 결정합니다.
	 */
	private void refreshUsageCounts() {
		// 이전 사용 상태를 보관합니다.
		usageCounts[UsageState.PAST_SHOW.ordinal()] = usageCounts[UsageState.CUR_SHOW.ordinal()];
		usageCounts[UsageState.PAST_HIDE.ordinal()] = usageCounts[UsageState.CUR_HIDE.ordinal()];
		// 사용 상태 집계를 초기화합니다.
		int[] counts = new int[UsageState.USING_MAX.ordinal()];
		// 요청별로 표시 중인지, 숨겨져 있는지를 카운트합니다. 표시 중인 요청은 숨김으로 세지 않습니다.
		boolean[] states;
		// Counting is done under the requests lock, so adds and removes cannot change the map
		// during the loop.
		synchronized (requests) {
			for (ImageRequest req : requests.values()) {
			    states = req.getUsageStates();
			    // A request counts as shown first. One that is neither shown nor hidden is not
			    // counted.
			    if (states[UsageState.CUR_SHOW.ordinal()]) {
			        counts[UsageState.CUR_SHOW.ordinal()]++;
			    } else if(states[UsageState.CUR_HIDE.ordinal()]) {
			        counts[UsageState.CUR_HIDE.ordinal()]++;
			    }
			}
		}
		// Assign the seen states
		usageCounts[UsageState.CUR_SHOW.ordinal()] = counts[UsageState.CUR_SHOW.ordinal()];
		usageCounts[UsageState.CUR_HIDE.ordinal()] = counts[UsageState.CUR_HIDE.ordinal()];
		
		// 사용 상태에 따라 파일 저장 또는 복원을 수행합니다.
		saveToFile();
		restoreFromFile();
	}

	/**
	 * 메모리에 이미지가 없을 경우 이미지를 다시 읽어 요청들에 전달합니다.
	 */
	private void restoreFromFile() {
		// 메모리에 이미지가 없고, 이전에 숨겨져 있다가 다시 보이게 된 경우 이미지를 복원합니다.
		if (bitmap == null &&
			usageCounts[UsageState.PAST_SHOW.ordinal()] == 0 &&
			usageCounts[UsageState.PAST_HIDE.ordinal()] > 0 && 
			usageCounts[UsageState.CUR_SHOW.ordinal()] > 0) {
			// Example: before, 0 shown and 2 hidden; now 1 shown. That triggers a reload.
			boolean isUpdated = refreshBitmap();
			// If nothing was reloaded, updated is false and the key is null, so no request gets
			// anything.
			notifyRequests(isUpdated, null, this.bitmap);
		}
	}
	 
	/** 
	 * 더 이상 표시되지 않는 {@link Bitmap}을 파일 시스템에 저장하고 메모리에서 해제합니다.
	 */
	private void saveToFile() {
		// 이전에 보이던 이미지가 더이상 보이지 않고 메모리에 남아있는 경우 파일에 저장합니다.
		if(bitmap != null && usageCounts[UsageState.PAST_SHOW.ordinal()] > 0 && 
		   usageCounts[UsageState.CUR_SHOW.ordinal()] == 0 && 
		   usageCounts[UsageState.CUR_HIDE.ordinal()] >= 0) {
			// Save the image
			String sourcePath = source.getPath();
			String dirPath = "";
			String fileName = "";
			if(source.isRealTime()) {
				// RealTime names are made unique, so each save gets a new file. Static names
				// depend only on the source path.
				dirPath = context.getResFileManager().getResVersionInfo().getBasePath() + "RealTime/";
				fileName = uniqueFileName(dirPath, MOMLMisc.encodeForFileName(sourcePath));
			} else {
			    dirPath = context.getResFileManager().getResVersionInfo().getBasePath() + "Static/";
			    fileName = MOMLMisc.encodeForFileName(sourcePath);
			}
			if (FeatureFlags.enabled) {
				// With the flag on, a slot writes its file at most once and never for EMBED or
				// STORAGE paths. The bitmap is still released below either way.
				if (!fileSaved 
						&& !(MOMLMisc.matchesUrlType(StorageType.EMBED, sourcePath))
						&& !(MOMLMisc.matchesUrlType(StorageType.STORAGE, sourcePath))) {
					setFilePath(saveBitmap(bitmap, dirPath, fileName));
					
				    fileSaved = true;
				    
					savedSize[0] = bitmap.getWidth();
					savedSize[1] = bitmap.getHeight();
				}
			} else {
				// With the flag off, every save replaces the previous file.
				if (fileSaved) {
					FileUtil.deleteFile(getFilePath());
				}
				setFilePath(saveBitmap(bitmap, dirPath, fileName));
				
			    fileSaved = true;
			    
				savedSize[0] = bitmap.getWidth();
				savedSize[1] = bitmap.getHeight();
			}
			// Remove the bitmap from the memory slot
			setBitmap(null);
		}
	}

	/** 
	 * 파일로 저장된 {@link Bitmap}의 경로를 지정합니다. null이나 빈 문자열은 무시합니다.
	 * 
	 * @param filePath 파일 경로
	 */
	private void setFilePath(String filePath) {
		// A null path from a failed save keeps the previously stored path.
		if( null == filePath || filePath.length() == 0 ) return;
		this.filePath = filePath;
	}

	public final ImageSource getSource() {
		return source;
	}
	
	/**
	 * 타겟 키에 대한 이미지 요청을 반환합니다.
	 * 
	 * @param key 대상 {@link ImageKey}
	 *
	 * @return 키에 대한 이미지 요청 {@link ImageRequest}
	 */
	public final ImageRequest getRequest(ImageKey key) {
		synchronized (requests) {
			return requests.get(key);
		}
	}

	/**
	 * {@link Bitmap} 정보를 수정합니다.
	 * 
	 * @param bitmap {@link #bitmap}에 set할 비트맵
	 * 
	 * <p>현재에 설정된 비트맵이 null이 아닌 경우 요청들에 null을 전달한 뒤 recycle합니다.</p>
	 */
	public final void setBitmap(Bitmap bitmap) {
		if( this.bitmap != null ) {
			// Requests get null before the old bitmap is recycled, so none of them keeps a
			// recycled bitmap.
			notifyRequests(true, null, null);
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.bitmap = bitmap;
	}
	
	/**
	 * 타겟에 대한 {@link ImageRequest}를 등록하거나 갱신합니다.
	 * 콜백 상태가 변경된 경우 이미지의 사용 상태를 업데이트 합니다. 
	 *
	 * @param target 등록할 {@link ImageTarget}
	 * @param sourcePath 요청 경로
	 * @param callback 등록할 콜백
	 * @param width 이미지 최대 폭
	 * @param height 이미지 최대 높이
	 */
	public final void addRequest(ImageTarget target, String sourcePath, ImageCallback callback, int width, int height) {
		// Get the image request if it exists
		ImageRequest req = getRequest(target.getKey());
		// The request's size feeds getMaxSize, which decides the reload size.
		int[] size = new int[] {width, height};
		// If it doesn't exist, then add a new one and bind the target
		if( req == null ) {
			synchronized (requests) {
				req = new ImageRequest(target, sourcePath, size, callback);
				requests.put(target.getKey(), req);
			}
		} else {
			req.update(sourcePath, size, callback);
		}
		// The target is bound on every call, updates included.
		target.bind(this);
		// 콜백 상태가 변경된 경우에만 사용 상태를 다시 집계합니다.
		if (req.changeCallback(sourcePath, callback)) {
			refreshUsageCounts();
		}
	}
	
	/**
	 * 타겟 요청에서 경로를 제거하고, 남은 참조가 없으면 {@link #requests}에서 삭제합니다.
	 *
	 * @param key 대상 {@link ImageKey}
	 * @param sourcePath 제거할 경로
	 */
	public final void removeRequest(ImageKey key, String sourcePath) {
		// Get the image request
		ImageRequest req = getRequest(key);
		// remove request
		if( req != null ) {
			// 마지막 참조인 경우 null 비트맵을 전달합니다.
			if( req.hasPath(sourcePath) ) {
				// Null is delivered only when this path's last reference is going away.
				if( req.getRefCount() == 1 ) {
					req.deliver(null, source.getPath());
				}
			}
			req.removePath(sourcePath);
			req.dispose();
			// If there are no requests on the image, remove it from the requests map
			synchronized (requests) {
				// The request is dropped from the map only once no path references remain.
				if( req.getRefCount() == 0 ) {
					requests.remove(key);
				}
			}
			refreshUsageCounts();
		}
	}
	
	/**
	 * 이미지 콜백을 업데이트합니다.
	 *
	 * @param key 대상 {@link ImageKey}
	 * @param sourcePath 요청 경로
	 * @param callback 콜백
	 */
	public final void updateRequest(ImageKey key, String sourcePath, ImageCallback callback) {
		synchronized (requests) {
			// Get the request
			ImageRequest req = getRequest(key);
			// Update the request if it's not null
			if (req != null
					// And if the callback changes, update the usage counts
					&& req.changeCallback(sourcePath, callback)) {
				// refreshUsageCounts locks requests again. Java monitors are reentrant, so this
				// does not block.
				refreshUsageCounts();
			}
		}
	}
	
	/**
	 * 비트맵을 모든 요청 또는 지정한 키의 요청에 전달합니다.
	 *
	 * @param updated true이면 모든 요청에 전달
	 * @param key updated가 false일 때 전달할 요청의 키
	 * @param bitmap 전달할 이미지
	 */
	public final void notifyRequests(boolean updated, ImageKey key, Bitmap bitmap) {
		synchronized (requests) {
		    if (updated) {
		        for (ImageRequest request : requests.values()) {
		            request.deliver(bitmap, source.getPath());
		        }
		    } else {
		        if (key != null) {
		            // The key must be registered here, because the looked-up request is used
		            // without a null check.
		            ImageRequest request = requests.get(key);
		            request.deliver(bitmap, source.getPath());
		        }
		    }
		}
	}
	
	/**
	 * {@link #bitmap}을 리턴합니다.
	 *
	 * @return 이미지에 세팅된 {@link #bitmap}
	 */
	public final Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * 해당 키의 요청에 null을 전달하고 {@link #requests}에서 삭제합니다.
	 *
	 * @param key 삭제할 요청의 {@link ImageKey}
	 */
	public final void cancelRequest(ImageKey key) {
		// Get the image request
		ImageRequest req = getRequest(key);
		// Deliver a NULL, signaling a bitmap load failure to the request
		if (req != null) {
			req.deliver(null, source.getPath());
			synchronized (requests) {
				// Unlike removeRequest, the whole request is dropped regardless of its reference
				// count.
				requests.remove(key);
			}
			refreshUsageCounts();
		}
	}
	
	/**
	 * 요청된 크기에 맞는 이미지를 파일 또는 원본으로부터 다시 읽어 슬롯에 설정합니다.
	 *
	 * @return 새 비트맵이 설정되었으면 true
	 */
	public final boolean refreshBitmap() {
		Bitmap recreation = null;
		if (source.isRealTime()) {
		    // Real-time sources are never reloaded from the origin, only from the saved file.
		    if (!fileSaved) {
		        return false;
		    }
			recreation = loadBitmap(this.filePath);
			if (recreation == null) {
				return false;
			}
		} else {
			int[] oldMaxSize = getMaxSize();
			// 기존 비트맵이 이미 같은 크기라면 다시 읽지 않습니다.
			if( this.bitmap != null ) {
				// No reload is needed when the current bitmap already matches the maxSize field or
				// the largest requested size.
				if( this.bitmap.getWidth() == maxSize[0] &&
					this.bitmap.getHeight() == maxSize[1]) {
					return false;
				}
				if (this.bitmap.getWidth() == oldMaxSize[0] &&
					this.bitmap.getHeight() == oldMaxSize[1]) {
					return false;
				}
			}
			// 요청 크기가 저장된 이미지 크기 이내라면 파일로부터 읽습니다.
			if( fileSaved && oldMaxSize[0] <= savedSize[0] && oldMaxSize[1] <= savedSize[1] ) {
				// Example: requests need at most 300x200 and the saved size is 400x400, so the
				// file is read.
				recreation = loadBitmap(this.filePath);
				if (recreation == null) {
					return false;
				}
			} else {
				// 메모리에 비트맵이 없을 때만 크기 정보를 전달합니다.
				int[] limitSize = this.bitmap == null ? maxSize : null;
				// Example: requests need 500x200 but only 400x400 was saved, so the origin is read
				// at 500x200.
				recreation = ImageWorker.loadBitmap(context, source.getPath(), oldMaxSize[0], oldMaxSize[1], limitSize);

				if( recreation ==null ) {
					return false;
				}
			}
		}
		// setBitmap recycles the old bitmap and sends null. The caller delivers the new one.
		setBitmap(recreation);
		return true;
	}

	/**
	 * 모든 요청의 크기 중 가장 큰 가로, 세로 값을 구합니다.
	 * 
	 * <p>
	 * (의사 코드)
	 * sizes = { image1 : [900, 900], image2 : [10, 10],image3 : [1500, 100] } -> [1500, 900]
	 * </p>
	 * 
	 * @return 가장 큰 크기(w, h)
	 */
	public final int[] getMaxSize() {
		// Read under the requests lock, as adds and removes change the map.
		synchronized (requests) {
			// iterate though all image requests and note the largest dimensions
			Iterator<ImageRequest> entryIter = requests.values().iterator();
			// With no requests the result is {0, 0}.
			int[] result = new int[] {0, 0};
			while(entryIter.hasNext()) {
				ImageRequest req = entryIter.next();
				int[] iterSize = req.getSize();
				if(result[0] < iterSize[0]) result[0] = iterSize[0];
				if(result[1] < iterSize[1]) result[1] = iterSize[1];
			}
			return result;
		}
	}

	/**
	 * 사용 중인 요청이 없으면 {@link #bitmap}, 저장된 파일, 메모리 파일을 정리합니다.
	 *
	 * @return 정리되었으면 true
	 */
	public final boolean release() {
		// With any shown or hidden request this does nothing and returns false.
		boolean result = false;
		// Check the usage state of the file currently.
		if( usageCounts[UsageState.CUR_SHOW.ordinal()] == 0 &&
			usageCounts[UsageState.CUR_HIDE.ordinal()] == 0 ) {
			// set bitmap to null to get it GC'ed
			setBitmap(null);
			// delete file if it exists
			if( fileSaved && filePath != null ) {
				FileUtil.deleteFile(filePath);
			}
			// Nothing is saved any more, so the next refresh reads the source again.
			fileSaved = false;
			if (memoryFile != null) {
				// The memory copy of the last save goes with the file.
				memoryFile.close();
				memoryFile = null;
			}
			result = true;
		}
		return result;
	}

	/**
	 * 이미지가 보이고 있는지 여부를 반환합니다.
	 *
	 * @return 이미지가 화면에 보이고 있으면 true 아니면 false
	 */
	public final boolean isShown() {
		return (usageCounts[UsageState.CUR_SHOW.ordinal()] > 0) ? true : false;
	}
}
