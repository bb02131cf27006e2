import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * java -cp <jetifier-processor classpath> Jetify.java DIR
 * Rewrites android.support.* references to androidx.* (what Gradle's Jetifier does) in every .aar/.jar of DIR,
 * in place; libraries with nothing to rewrite, and androidx.* ones, are left as they are.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        // Output goes to a sibling folder (DIR libs gives libs-jetified), so rewritten copies
        // never overwrite inputs while the processor reads them.
        File out = new File(dir.getParentFile(), dir.getName() + "-jetified");
        out.mkdirs();
        Set<FileMapping> files = new LinkedHashSet<>();
        // like Gradle's Jetifier, leave AndroidX's own libraries alone (file names start with the groupId)
        File[] libs = dir.listFiles((d, n) -> (n.endsWith(".aar") || n.endsWith(".jar")) && !n.startsWith("androidx."));
        // listFiles gives null when DIR is not a readable directory; then nothing is rewritten.
        if (libs == null) return;
        for (File f : libs) files.add(new FileMapping(f, new File(out, f.getName())));
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false /*reversed*/, false /*rewritingSupportLib*/, true /*fallbackIfTypeMissing*/,
                false /*allowAmbiguousPackages*/, false /*stripSignatures*/, null /*dataBindingVersion*/);
        p.transform2(files, false /*copyUnmodifiedLibsAlso*/, false /*skipLibsWithAndroidXReferences*/);
        // Only libraries the processor wrote to the sibling folder are moved back over their
        // originals; the rest stay as they were.
        for (File f : libs) {
            File j = new File(out, f.getName());
            if (j.isFile()) {
                System.out.println("jetified " + f.getName());
                Files.move(j.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
