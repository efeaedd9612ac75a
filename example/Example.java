/*
 * Runs a short demo of the library: DN parsing, both password checkers, file naming,
 * case-insensitive path lookup and the exception message, printing each answer to standard output.
 */
import com.fendetra.android.core.CertUtil;
import com.fendetra.android.util.FileUtil;
import com.fendetra.exception.USToolkitException;
import com.ixnelia.android.core.CertUtilV;

import java.io.File;
import java.nio.file.Files;

// Calls a few of the library's jobs on its own input and prints what they answer.
public class Example {
    public static void main(String[] args) throws Exception {
        String dn = "cn=Hong,ou=A,ou=B,o=org,c=kr";
        System.out.println("CertUtil.parseDN(ou): " + CertUtil.parseDN(dn, "ou"));
        // verifyPass returns non-null for a refused password and null for one it accepts.
        System.out.println("CertUtil.verifyPass(abc12345xy) refused: " + (CertUtil.verifyPass("abc12345xy") != null));
        System.out.println("CertUtilV.verifyPass(abcd) passes: " + (CertUtilV.verifyPass("abcd") == null));
        System.out.println("FileUtil.makeName: " + FileUtil.makeName("signCert", 2, "der"));

        File home = Files.createTempDirectory("example").toFile();
        // The folder is made as NPKI so the lowercase lookup below shows the name being matched
        // regardless of case.
        new File(home, "NPKI").mkdir();
        System.out.println("FileUtil.toRealPath(npki): " + FileUtil.toRealPath(home, "npki").getName());

        System.out.println("USToolkitException: " + new USToolkitException(3601, "no certificate").getMessage());
    }
}
