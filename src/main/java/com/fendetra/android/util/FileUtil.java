/*
 * Static helpers that resolve, check and name files on Android storage. toRealPath walks a chain
 * of names through findChildFile, which prefers an exact-case entry, then a case-insensitive one,
 * then an unresolved child path. The existence, access and free-space checks build on each other:
 * isAvailable calls isExist, and hasSubDirFile and findDirFile both start from isAvailable. The
 * name helpers split and join names with NAME_SEPARATOR. The log texts and the separator are
 * restored by unmask when the class initializes.
 */
package com.fendetra.android.util;

import android.os.StatFs;
import android.util.Log;

import com.fendetra.exception.USToolkitException;

import java.io.File;

public class FileUtil {

	/**
	 * 주어진 이름들을 차례로 따라가며 실제 파일 객체를 찾습니다.
	 */
	public static File toRealPath(File parent, String... names) {
		// A null array returns null instead of parent, while an empty array returns parent
		// unchanged.
		if (names == null) {
			return null;
		}
		File result = parent;
		for (int i = 0; i < names.length; i++) {
			// Each name is resolved inside the previous result, so toRealPath(dir, "A", "b") looks
			// for "b" under whatever "A" resolved to; once a step yields null, every later step
			// yields null too.
			result = findChildFile(result, names[i]);
		}
		return result;
	}

	/**
	 * 1-Depth의 이름을 가지고, 일치하는 File 객체를 찾습니다.
	 * 일치하는 파일이 없으면 부모 아래에 해당 이름의 File 객체를 반환합니다.
	 */
	private static File findChildFile(File parent, String name) {
		if (parent == null || name == null) {
			return null;
		}
		// This is the fallback path: a child that may not exist, returned when no entry matches.
		File result = new File(parent,name);
		File[] children = parent.listFiles();
		// listFiles gives null when parent is not a listable directory, so the unresolved child
		// path is returned after logging.
		if(children == null) {
			Log.d(TAG, NULL_FOUND_ERR);
			return result;
		}
		for(File f:children) {
			// An exact-case match ends the search at once.
			if(name.compareTo(f.getName()) == 0) {
				return f;
			}
			// Case-insensitive matches only overwrite the fallback, so the last one in listing
			// order wins: for "data" with entries "DATA" then "Data" and no "data", it returns
			// "Data".
			if(name.compareToIgnoreCase(f.getName()) == 0) {
				result = f;
			}
		}
		return result;
	}

	/**
	 * 지정된 절대 경로로 파일 객체를 생성합니다.
	 */
	public static File makePath(String... paths) {
		if(paths == null || paths.length == 0) {
			return null;
		}
		File result = null;
		for(int i=0; i< paths.length; i++) {
			// The first element is used as given; each later one goes under the absolute path
			// built so far, so ("/sdcard", "app", "log") gives /sdcard/app/log, and a relative
			// first element resolves against the working directory.
			if(result == null) {
				result = new File(paths[i]);
				continue;
			}
			result = new File(result.getAbsolutePath(),paths[i]);
		}
		return result;
	}


	/**
	 * 지정된 절대 경로의 파일이 현재 Java VM에서 읽기와 쓰기가 가능한 상태인지를 반환합니다.
	 */
	public static boolean isAvailable(String path) {
		if(!isExist(path)) return false;
		File f = new File(path);
		// The path must be both readable and writable by this process.
		if(f.canRead() && f.canWrite()) {
			return true;
		}
		return false;
	}

	/**
	 * 지정된 절대 경로의 파일이 실제로 존재하는지를 반환합니다.
	 */
	public static boolean isExist(String path) {
		File f = new File(path);
		try {
			// A thrown exception, such as a SecurityException, is reported as not existing.
			return f.exists();
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * 지정된 크기의 여유 공간이 있는지 여부를 반환합니다.
	 */
	public static boolean isEnoughCapacity(String path ,long requiredSpace) {
		File f = new File(path);
		StatFs stat = new StatFs(f.getPath());
		// The block counts and size are held as long before multiplying, so the byte totals are
		// computed in 64-bit arithmetic.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long freeBlocks = stat.getFreeBlocks();


		// The required size must be strictly below both the app-available and the free byte
		// counts: with 4096-byte blocks and 10 available blocks, 40960 bytes fails and 40959
		// passes.
		if (requiredSpace < (availableBlocks * blockSize) &&
			requiredSpace < (freeBlocks * blockSize)) {
			return true;
		} else {
				// callCount rises only on a failed check made while USToolkitException.errorCount
				// is nonzero.
				if (USToolkitException.errorCount != 0) {
					callCount++;
				}
				return false;
			}
	}

	/**
	 * 지정된 이름의 파일을 가지고 있는지 검색하는 함수
	 */
	public static boolean hasSubDirFile(String path, String targetName) {
		if (isAvailable(path) == false || new File(path).isDirectory() == false)
			return false;

		for (File f : listFilesIfAvailable(path)) {
			// Names are compared case-insensitively.
			if (f.getName().compareToIgnoreCase(targetName) == 0) {
				return true;
			}
		}

		return false;
	}

	private static File[] listFilesIfAvailable(String path) {
		if (isAvailable(path) == false)
			return null;

		return new File(path).listFiles();
	}

	/**
	 * 하위 디렉토리 검색 함수
	 */
	public static File findDirFile(String path, String targetName) {
		// After hasSubDirFile confirms a match, the folder is listed again and the first
		// case-insensitive match in listing order is returned, without the exact-case preference
		// of findChildFile.
		if (hasSubDirFile(path, targetName) == false)
			return null;

		for (File f : new File(path).listFiles()) {
			if (f.getName().compareToIgnoreCase(targetName) == 0) {
				return f;
			}
		}

		return null;
	}

	/**
	 * 이름과 확장자로 파일 이름을 생성하는 함수
	 */
	public static String makeName(String name, String extension) {
		// Null parts count as empty, and the dot is added only for a non-empty extension:
		// ("photo", "jpg") gives "photo.jpg" and ("photo", "") gives "photo".
		if (name == null)
			name = "";
		if (extension == null)
			extension = "";

		if (extension.length() > 0) {
			name = name +"." + extension;
		}
		return name;
	}

	/**
	 * 이름, 번호, 확장자로 파일 이름을 생성하는 함수
	 */
	public static String makeName(String name,int point, String extension) {

		// A negative number yields null; ("img", 3, "png") gives "img.3.png".
		if (point < 0) {
			return null;
		}
		if (name == null)
			name = "";
		if (extension == null)
			extension = "";
		return makeName(name + "." + point, extension);
	}

	/**
	 * 지정된 파일의 이름 부분을 변경시키는 함수
	 */
	public static String replaceFilenameWithoutExtension(File origin,
			String changeValue) {

		if (origin == null)
			return null;

		if (origin.getName() == null) {
			return null;
		}

		if (origin.getName().startsWith("")) {
			return null;
		}

		String result = null;
		String[] parts = splitName(origin.getName());

		if (parts != null) {
			parts[0] = changeValue;
		}

		for (String str : parts) {
			if (result == null) {
				result = str;
			} else {
				result = result +"" + str;
			}
		}

		return new File(origin.getParent(), result).getAbsolutePath();

	}

	public static String replaceFilename(File origin, String replace) {
		if (origin == null)
			return null;

		if (origin.getName() == null) {
			return null;
		}
		// The parent folder is kept and the whole name is replaced; for a bare name with no
		// parent, the result resolves against the working directory.
		return new File(origin.getParent(), replace).getAbsolutePath();
	}

	private static String[] splitName(String filepath) {
		// String.split treats the separator as a regular expression and drops trailing empty
		// parts.
		return filepath.split(NAME_SEPARATOR);
	}

	public static String parseExtension(String name) {

		String[] namePart = splitName(name);
		if (namePart != null && namePart.length > 0) {
			// The last part is returned, which is the whole name when the separator does not
			// occur.
			return namePart[namePart.length - 1];
		} else {
			return null;
		}
	}

	/**
	 * 이름 조각 중 끝에서 두 번째 값을 index로 추출하여 리턴
	 */
	public static int parseIndex(String filepath) {
		String[] namePart = splitName(filepath);
		if (namePart == null || 2 > namePart.length) {
			return -1;
		}

		try {
			// For the parts img, 3 and png it returns 3; a non-numeric part yields -1.
			return Integer.valueOf(namePart[namePart.length - 2]);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 파일 이름 추출
	 */

	public static String parseName(String name) {
		String[] namePart = splitName(name);
		if (namePart != null) {
			return namePart[0];
		} else {
			return null;
		}
	}

	public static File[] siblingFiles(String path) {
		// A null or empty path gives null.
		if (path == null || path.length() <= 0)
			return null;
		File t = new File(path);

		if (t == null || !t.exists()) {
			return null;
		}
		// For a folder, its own entries are returned; for a file, the entries of its parent
		// folder, including the file itself.
		if (t.isDirectory()) {
			return t.listFiles();
		} else if (!t.isDirectory()) {
			return t.getParentFile().listFiles();
		}
		return null;
	}

	/**
	 * 5개 값의 키로 XOR 마스킹된 문자열을 복원합니다.
	 */
	private static String unmask(String masked) {
		// Each char is XORed with one of five values chosen by its position mod 5 and the result
		// is interned; applying the same step twice gives back the input.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 97;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * These fields initialize in textual order during class initialization, before any outside
	 * call reaches the methods that use them.
	 */
	private static final String NULL_FOUND_ERR = unmask("");
	private static final String TAG = unmask("");
	private static final String NAME_SEPARATOR = unmask("");
	public static int callCount = 0;
}
