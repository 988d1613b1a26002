// Build helper, run by exec-maven-plugin as `java build/AarPrep.java` (JDK 11+ source launcher, JDK classes only).
// 1. unzips every *.aar / *.apklib under aarDir into unpackDir/<same relative path>/ (an apklib's src/ is copied into genDir)
// 2. extracts each AAR's classes.jar and libs/*.jar into classesDir (so compile + test class paths see them)
// 3. runs aapt: R.java for the app package and for every AAR package (--extra-packages), plus a resources apk
// 4. writes com/android/tools/test_config.properties for Robolectric (binary resources from that apk)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything lives in main's local variables: the two static helpers below keep no state, and each
 * call works only on the paths it is given.
 */
public class AarPrep {
    public static void main(String[] a) throws Exception {
        Map<String, String> o = new HashMap<>();
        // Each argument is split at its first '=', so a value may itself contain '=', and a
        // repeated key keeps its last value. An argument with no '=' makes substring throw, which
        // stops the run.
        for (String s : a) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
        Path aarDir = Paths.get(o.get("aarDir")), unpack = Paths.get(o.get("unpackDir"));
        Path classes = Paths.get(o.get("classesDir")), gen = Paths.get(o.get("genDir"));
        Path manifest = Paths.get(o.get("manifest")), res = Paths.get(o.get("res"));
        Path apk = Paths.get(o.get("apk")), testConfig = Paths.get(o.get("testConfig"));
        // aapt falls back to a bare command name, which ProcessBuilder looks up on the PATH.
        // frameworkRes has no default, so it must always be given.
        String aapt = o.getOrDefault("aapt", "aapt"), frameworkRes = o.get("frameworkRes");

        List<Path> aars;
        try (Stream<Path> s = Files.walk(aarDir)) {
            // Sorting fixes the order in which each archive's res dir and package reach the aapt
            // command, so repeated runs build the same command line.
            aars = s.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".apklib")).sorted().collect(Collectors.toList());
        }
        List<String> resArgs = new ArrayList<>();
        Set<String> pkgs = new LinkedHashSet<>();
        Pattern pkgRe = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
        for (Path aar : aars) {
            // Only a trailing extension is stripped: aarDir/com/x/lib-1.0.aar unpacks into
            // unpackDir/com/x/lib-1.0/.
            Path dest = unpack.resolve(aarDir.relativize(aar).toString().replaceAll("\\.(aar|apklib)$", ""));
            Path stamp = dest.resolve(".unpacked");
            // Work is redone only when the stamp is missing or older than the archive. The stamp
            // is written last, so an interrupted run leaves no stamp and the archive is unpacked
            // again next time.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                unzip(aar, dest, null);
                try (Stream<Path> s = Files.walk(dest)) {
                    for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        String rel = dest.relativize(j).toString();
                        // Only the root classes.jar and jars under libs/ are merged into the
                        // shared classes directory. Their META-INF entries are skipped so one
                        // jar's manifest or signature files are not copied there.
                        if (rel.equals("classes.jar") || rel.startsWith("libs/")) unzip(j, classes, "META-INF/");
                    }
                }
                Path src = dest.resolve("src");
                // Only .java files are copied, keeping their package path relative to src;
                // REPLACE_EXISTING lets a re-extraction refresh them.
                if (aar.toString().endsWith(".apklib") && Files.isDirectory(src)) {
                    try (Stream<Path> s = Files.walk(src)) {
                        for (Path j : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
                            Path t = gen.resolve(src.relativize(j).toString());
                            Files.createDirectories(t.getParent());
                            Files.copy(j, t, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                Files.write(stamp, new byte[0]);
            }
            // The res dir and package are collected on every run, outside the stamp check, so
            // archives that are already unpacked still reach aapt.
            Path r = dest.resolve("res");
            // A res tree that holds only directories is left out, because hasFiles needs at least
            // one regular file.
            if (Files.isDirectory(r) && hasFiles(r)) { resArgs.add("-S"); resArgs.add(r.toString()); }
            Path m = dest.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                // Only the first package="..." in the manifest is taken. The LinkedHashSet drops
                // repeats and keeps the order in which packages were first seen.
                Matcher mm = pkgRe.matcher(new String(Files.readAllBytes(m), "UTF-8"));
                if (mm.find()) pkgs.add(mm.group(1));
            }
        }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // -f overwrites outputs and -m writes R.java under package directories in -J.
        // --auto-add-overlay lets the extra -S dirs add resources the app res dir lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
            "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(), "-F", apk.toString()));
        // The app's own res dir is placed before every archive res dir.
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.addAll(resArgs);
        // The packages are joined with ':', so [a.b, c.d] becomes "a.b:c.d", and aapt writes one
        // R.java per package.
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) { cmd.add("-A"); cmd.add(o.get("assets")); }
        System.out.println("[AarPrep] " + aars.size() + " AARs, R packages: " + pkgs);
        // inheritIO sends aapt's output to the build log. A nonzero exit throws with the full
        // command, which fails the build step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed: " + String.join(" ", cmd));

        Files.createDirectories(testConfig.getParent());
        String pkg = o.get("package");
        // Absolute paths make the file independent of the directory Robolectric runs in. Without a
        // package= argument, the last line reads "android_custom_package=null".
        Files.write(testConfig, Arrays.asList(
            "android_merged_manifest=" + manifest.toAbsolutePath(),
            "android_resource_apk=" + apk.toAbsolutePath(),
            "android_custom_package=" + pkg));
    }

    /**
     * Returns true as soon as a regular file is found at any depth. A tree of empty directories
     * counts as having no files.
     */
    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path dest, String skipPrefix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null skipPrefix skips nothing.
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as "../x", is dropped instead
                // of being written.
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are created for every file because an archive need not list its
                // directory entries.
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry's bytes from the ZipInputStream. When
                // two jars hold the same path, the later one wins.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
