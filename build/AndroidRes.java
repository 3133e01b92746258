/*
 * Prepares an Android project's resources and AAR dependencies for a plain Java build. main
 * unpacks the listed AARs and copies their classes, ResFix rewrites the AAR res folders in place,
 * aapt runs as a subprocess over the app and AAR resources, and RGen turns the merged R.txt plus
 * each AAR's R.txt into per-package R classes. Two checks gate the work: a SHA-1 state string over
 * the AAR lists decides whether unpacking and ResFix rerun, and modification times decide whether
 * aapt reruns. ResFix's fix methods depend on static sets that its run method fills first, and
 * RGen reads the build path that main sets.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build, without Gradle or the Android SDK (run in generate-sources).
 * Usage: java AndroidRes.java <basedir> <build dir> <R packages, ':'-separated; the first is aapt's --custom-package>
 * Reads <build dir>/aars.txt and test-aars.txt (dependency:build-classpath of the AARs) and
 *  1. unpacks each AAR to <build dir>/aar/<name>/; puts its classes.jar + libs/*.jar into target/classes
 *     (test-only AARs, e.g. androidx.test:monitor, into target/test-classes);
 *  2. rewrites the AARs' res/ folders (written for aapt2) so that Debian's aapt v1 and its
 *     framework-res (API 29) accept them (see ResFix);
 *  3. runs aapt: src/main/res + every AAR res/ -> R.java for the manifest package and the extra packages,
 *     R.txt, and the resource APK <build dir>/resources.ap_ that Robolectric loads;
 *  4. writes one small R.java per AAR package from its R.txt with the ids aapt gave (like AGP);
 *  5. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 */
public class AndroidRes {
    /**
     * Framework resource APK given to aapt with -I and dumped by ResFix to learn the public
     * platform names; main stops before any work if it is absent.
     */
    static final String FW = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Namespace URIs compared against parsed attributes and declared on the files split out by
     * fixXml; XMLNS is the fixed namespace that DOM calls need for xmlns: declarations.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String AAPT = "http://schemas.android.com/aapt";
    static final String AUTO = "http://schemas.android.com/apk/res-auto";
    static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    /**
     * Set once in main. aarDir holds the unpacked AARs, the state file and the lists of copied
     * class files; RGen also reads build.
     */
    static Path base, build, aarDir;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        build = Paths.get(args[1]).toAbsolutePath();
        // An absent or empty third argument gives no packages, so aapt gets neither
        // --custom-package nor --extra-packages; "a.b:c.d" makes a.b the custom package and c.d an
        // extra one.
        List<String> rPkgs = args.length > 2 && !args[2].isEmpty() ? List.of(args[2].split(":")) : List.of();
        aarDir = build.resolve("aar");
        if (!Files.exists(Paths.get(FW))) die("missing " + FW + ": apt-get install aapt android-framework-res");

        List<Path> main = readList(build.resolve("aars.txt")), test = readList(build.resolve("test-aars.txt"));
        // Each AAR path is listed with the SHA-1 of its bytes, main list then test list, separated
        // by "--". Any change of order, path or content differs from the saved copy and triggers a
        // full re-unpack.
        String state = stateOf(main) + "--\n" + stateOf(test);
        Path stateFile = aarDir.resolve("state.txt");
        // No saved state counts as changed, so the first run always unpacks.
        boolean changed = !Files.exists(stateFile) || !Files.readString(stateFile).equals(state);
        Map<Path, Path> unpacked = new LinkedHashMap<>(); // aar -> dir
        Set<String> names = new HashSet<>();
        for (Path a : concat(main, test)) {
            String n = a.getFileName().toString().replaceAll("\\.aar$", "");
            while (!names.add(n)) n += "_";
            unpacked.put(a, aarDir.resolve(n));
        }
        if (changed) {
            long t0 = System.currentTimeMillis();
            // Class files copied by the previous run are deleted before the AAR folder goes, since
            // their lists live inside it. Only listed names are deleted, so classes compiled from
            // sources stay.
            removeListed(build.resolve("classes"), aarDir.resolve("classes-main.txt"));
            removeListed(build.resolve("test-classes"), aarDir.resolve("classes-test.txt"));
            deleteTree(aarDir);
            Files.createDirectories(aarDir);
            List<String> mainCls = new ArrayList<>(), testCls = new ArrayList<>();
            for (Map.Entry<Path, Path> e : unpacked.entrySet()) {
                // An AAR in both lists counts as main, and its classes go to classes rather than
                // test-classes.
                boolean isTest = test.contains(e.getKey()) && !main.contains(e.getKey());
                unzip(e.getKey(), e.getValue());
                Path dest = build.resolve(isTest ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(e.getValue().resolve("classes.jar"))) jars.add(e.getValue().resolve("classes.jar"));
                Path libs = e.getValue().resolve("libs");
                // libs jars follow classes.jar in sorted order; copies replace existing files, so
                // for an entry in several jars the last one copied wins.
                if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
                for (Path j : jars) extractClasses(j, dest, isTest ? testCls : mainCls);
            }
            // The next changed run removes exactly these files.
            Files.write(aarDir.resolve("classes-main.txt"), mainCls);
            Files.write(aarDir.resolve("classes-test.txt"), testCls);
            List<Path> res = new ArrayList<>();
            // Only main AARs with a non-empty res folder are adapted and later given to aapt; test
            // AAR resources are unpacked but not used.
            for (Path a : main) { Path r = unpacked.get(a).resolve("res"); if (hasFiles(r)) res.add(r); }
            ResFix.run(res);
            // deleteTree removed the old state, so a failure before this line leaves none and the
            // next run unpacks again.
            Files.writeString(stateFile, state);
            System.out.println("AndroidRes: unpacked " + unpacked.size() + " AARs in " + (System.currentTimeMillis() - t0) + " ms");
        }

        // aapt, when an input is newer than its output
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path apk = build.resolve("resources.ap_"), rDir = build.resolve("generated-sources/r"), rTxt = build.resolve("R.txt");
        Path assets = base.resolve("src/main/assets");
        // Latest modification time among app resources, assets, the manifest and the state file;
        // the state file stands for the AAR side, since it is rewritten whenever the AARs are
        // unpacked again. newestIn gives 0 for a missing folder.
        long newest = Math.max(Math.max(newestIn(appRes), newestIn(assets)),
            Math.max(Files.getLastModifiedTime(manifest).toMillis(), Files.getLastModifiedTime(stateFile).toMillis()));
        // aapt reruns when the AARs changed, an output is missing, or the resource APK is older
        // than any input.
        if (changed || !Files.exists(apk) || !Files.exists(rDir) || Files.getLastModifiedTime(apk).toMillis() < newest) {
            long t0 = System.currentTimeMillis();
            // Clearing the R sources keeps R files of packages dropped from the arguments from
            // lingering. RGen relies on only aapt's R files being present here.
            deleteTree(rDir);
            Files.createDirectories(rDir);
            // -m creates package folders under -J, --auto-add-overlay lets later -S folders add
            // resources absent from the first, and --output-text-symbols writes R.txt into the
            // build folder, which is rTxt.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FW, "-J", rDir.toString(), "--output-text-symbols", build.toString(),
                "-F", apk.toString()));
            if (!rPkgs.isEmpty()) cmd.addAll(List.of("--custom-package", rPkgs.get(0)));
            if (rPkgs.size() > 1) cmd.addAll(List.of("--extra-packages", String.join(":", rPkgs.subList(1, rPkgs.size()))));
            // The app's res is the first -S folder, so for aapt v1 it takes precedence over AAR
            // resources of the same name.
            if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
            List<String> rGenArgs = new ArrayList<>();
            for (Path a : main) {
                Path d = unpacked.get(a);
                if (hasFiles(d.resolve("res"))) cmd.addAll(List.of("-S", d.resolve("res").toString()));
                Path rt = d.resolve("R.txt");
                // Only AARs with a non-empty R.txt get a library R class. The package is the first
                // package="..." found by regex in the AAR manifest; an AAR without one is skipped.
                // Entries look like pkg=path/R.txt.
                if (Files.exists(rt) && Files.size(rt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(d.resolve("AndroidManifest.xml")));
                    if (m.find()) rGenArgs.add(m.group(1) + "=" + rt);
                }
            }
            if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
            // AAR assets are added after the app's own assets folder.
            for (Path a : main) if (hasFiles(unpacked.get(a).resolve("assets"))) cmd.addAll(List.of("-A", unpacked.get(a).resolve("assets").toString()));
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                // The merged output is read to its end before waitFor, so aapt cannot block on a
                // full pipe; blank lines are not echoed either.
                for (String l; (l = r.readLine()) != null; )
                    if (!l.startsWith("nothing matches overlay file") && !l.isBlank()) System.out.println(l); // aapt's harmless overlay notes
            }
            if (p.waitFor() != 0) die("aapt failed: " + String.join(" ", cmd));
            // RGen runs only after aapt succeeded, since it reads the R.txt and R.java files aapt
            // just wrote.
            RGen.run(rTxt, rDir, rGenArgs);
            System.out.println("AndroidRes: aapt + R classes in " + (System.currentTimeMillis() - t0) + " ms");
        }

        // Written on every run, even when nothing else was redone, with absolute paths; the assets
        // line appears only when the app has an assets folder.
        Path tc = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        Files.writeString(tc, "android_merged_manifest=" + manifest + "\n"
            + "android_resource_apk=" + apk + "\n"
            + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : ""));
    }

    // ---------- helpers ----------
    static void die(String m) { System.err.println("AndroidRes: " + m); System.exit(1); }

    /**
     * Splits on the platform path separator, trims entries and drops blank ones; a missing or
     * empty file gives an empty list.
     */
    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> !x.isEmpty()).map(Paths::get).collect(Collectors.toList());
    }

    static String stateOf(List<Path> l) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Path p : l) sb.append(p).append(' ').append(sha1(p)).append('\n');
        return sb.toString();
    }

    /**
     * Hashes the whole file read into memory, as hex.
     */
    static String sha1(Path p) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(Files.readAllBytes(p));
        return HexFormat.of().formatHex(md.digest());
    }

    /**
     * Keeps a's order, duplicates included, and appends each element of b not already present.
     */
    static <T> List<T> concat(List<T> a, List<T> b) { List<T> l = new ArrayList<>(a); for (T x : b) if (!l.contains(x)) l.add(x); return l; }

    /**
     * True only for a folder with at least one entry; an empty subfolder counts as an entry.
     */
    static boolean hasFiles(Path d) throws IOException {
        if (!Files.isDirectory(d)) return false;
        try (Stream<Path> s = Files.list(d)) { return s.findAny().isPresent(); }
    }

    /**
     * Folders are included in the walk, so adding or removing a file also moves the newest time
     * through the folder's own time.
     */
    static long newestIn(Path d) throws IOException {
        if (!Files.exists(d)) return 0;
        try (Stream<Path> s = Files.walk(d)) { return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0); }
    }

    /**
     * Entries whose normalized path leaves dest are skipped; files overwrite any existing copy.
     */
    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies every non-folder entry outside META-INF, not only .class files, and records each
     * entry name relative to dest for a later removeListed.
     */
    static void extractClasses(Path jar, Path dest, List<String> record) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                record.add(e.getName());
            }
        }
    }

    /**
     * Deleting the listed files leaves their emptied package folders in place.
     */
    static void removeListed(Path dir, Path list) throws IOException {
        if (!Files.exists(list)) return;
        for (String n : Files.readAllLines(list)) Files.deleteIfExists(dir.resolve(n));
    }

    /**
     * Reverse path order puts children before their parents, so each folder is empty when deleted;
     * failures of File.delete are ignored.
     */
    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }

    /** Makes AAR res/ folders (written for aapt2) digestible by aapt v1 with framework-res of API 29. */
    static class ResFix {
        static final Pattern ANDROID_REF = Pattern.compile("[@?]\\+?android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)");
        /**
         * Finds an API qualifier in a folder name; drawable-v31 and values-night-v31 both give 31.
         */
        static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:-|$)");
        static final Pattern MACRO = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        /**
         * Filled by run and read by every fix method; being static, they keep their content across
         * calls to run.
         */
        static Set<String> fwPublic = new HashSet<>();
        static Map<String, String> macros = new HashMap<>();
        static Set<String> styles = new HashSet<>();
        /**
         * Counts rewritten files and deleted folders for the summary line.
         */
        static int changes;

        static void run(List<Path> resDirs) throws Exception {
            // public framework resources ("type/name") of framework-res.apk
            Process p = new ProcessBuilder("aapt", "dump", "resources", FW).redirectErrorStream(true).start();
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+)/([^:]+): flags=0x([0-9a-f]+)");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(l);
                    // A spec line is kept only when bit 0x40000000 of its flags is set; the key
                    // has the form type/name, such as attr/colorAccent.
                    if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1) + "/" + m.group(2));
                }
            }
            // An empty set would make every android: reference look unknown and strip them all, so
            // it counts as failure too.
            if (p.waitFor() != 0 || fwPublic.isEmpty()) die("aapt dump resources " + FW + " failed");
            for (Path res : resDirs) {
                // folders for API 30+ name platform resources that framework-res 29 lacks: drop them
                try (Stream<Path> s = Files.list(res)) {
                    for (Path d : s.collect(Collectors.toList())) {
                        Matcher m = VERSION.matcher(d.getFileName().toString());
                        // Such folders go before the scan below, so their macros and styles are
                        // never collected; values-v31 gives 31 > 29 and is deleted.
                        if (m.find() && Integer.parseInt(m.group(1)) > 29) { deleteTree(d); changes++; }
                    }
                }
                // Macros and style names are collected from every AAR before any file changes,
                // because one AAR may use a macro or a parent style from another. A later macro of
                // the same name replaces an earlier one.
                for (Path f : xmlFiles(res, true)) {
                    Element root = parse(f).getDocumentElement();
                    for (Element e : children(root, "macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
                    for (Element e : children(root, "style")) styles.add(e.getAttribute("name"));
                }
            }
            for (Path res : resDirs) {
                // Values files of a folder are rewritten before its other XML, so fixXml sees the
                // collected macros already in place.
                for (Path f : xmlFiles(res, true)) fixValues(f);
                for (Path f : xmlFiles(res, false)) fixXml(f);
            }
            System.out.println("AndroidRes: " + resDirs.size() + " AAR res folders adapted for aapt v1 (" + changes + " files changed)");
        }

        /**
         * values=true gives the .xml files of values* folders, false those of the other folders;
         * raw* folders are skipped both times. Folders and files are sorted, so the order of
         * changes is stable.
         */
        static List<Path> xmlFiles(Path res, boolean values) throws IOException {
            List<Path> out = new ArrayList<>();
            try (Stream<Path> s = Files.list(res)) {
                for (Path d : s.sorted().collect(Collectors.toList())) {
                    String n = d.getFileName().toString();
                    if (!Files.isDirectory(d) || n.startsWith("raw") || (n.startsWith("values") != values)) continue;
                    try (Stream<Path> t = Files.list(d)) { t.filter(x -> x.toString().endsWith(".xml")).sorted().forEach(out::add); }
                }
            }
            return out;
        }

        static void fixValues(Path f) throws Exception {
            Document doc = parse(f);
            Element root = doc.getDocumentElement();
            boolean dirty = false;
            Set<String> localAttrs = new HashSet<>();
            // children returns a separate list, so removing or replacing elements inside the loop
            // does not disturb it.
            for (Element e : children(root, null)) {
                String tag = e.getTagName();
                if (tag.equals("macro")) { root.removeChild(e); dirty = true; continue; }          // aapt2-only
                if (tag.equals("id")) {                                                            // aapt2-only short form
                    // <id name="x"/> becomes <item name="x" type="id"/>.
                    root.replaceChild(item(doc, e.getAttribute("name"), "id", null), e); dirty = true; continue;
                }
                // Inlining comes before the dimen check, so a macro that expands to a percentage
                // is caught.
                dirty |= inlineMacros(e);
                // <dimen name="x">50%</dimen> becomes <item name="x" type="dimen">50%</item>.
                if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {             // fraction in <dimen>
                    root.replaceChild(item(doc, e.getAttribute("name"), "dimen", e.getTextContent().trim()), e); dirty = true; continue;
                }
                if (tag.equals("declare-styleable")) {
                    Set<String> seen = new HashSet<>();
                    for (Element a : children(e, "attr")) {
                        String n = a.getAttribute("name");
                        // Only the first attr of a name inside one declare-styleable stays.
                        if (!seen.add(n)) { e.removeChild(a); dirty = true; continue; }          // duplicate attr
                        // A styleable entry for android:X may only refer to the platform attr, so
                        // its format and its enum or flag children are removed.
                        if (n.startsWith("android:") && a.hasAttribute("format")) {              // can't redefine android:X
                            a.removeAttribute("format");
                            for (Element c : children(a, null)) a.removeChild(c);
                            dirty = true;
                        }
                        if (n.startsWith("android:") && !fwPublic.contains("attr/" + n.substring(8))) {
                            // newer than API 29 (e.g. android:lStar): a local attr keeps R.styleable.X_android_lStar
                            String local = "android_" + n.substring(8);
                            a.setAttribute("name", local);
                            // localAttrs is per file, so in one file only the first renamed
                            // occurrence carries the format and later ones merely refer to it.
                            if (localAttrs.add(local)) a.setAttribute("format", "reference|string|color|dimension|boolean|integer|float|fraction");
                            dirty = true;
                        }
                    }
                } else if (tag.equals("style")) {
                    for (Element it : children(e, "item")) {
                        String n = it.getAttribute("name");
                        // && binds before ||: an item goes when it sets a platform attr unknown to
                        // API 29, or when its value names such a resource.
                        if (n.startsWith("android:") && !fwPublic.contains("attr/" + n.substring(8)) || unknownAndroidRef(it.getTextContent())) {
                            e.removeChild(it); dirty = true;
                        }
                    }
                    String parent = e.getAttribute("parent"), name = e.getAttribute("name");
                    // Strips a leading @android:style/, android:style/, @android: or android:; if
                    // nothing was stripped the parent is no platform style.
                    // @android:style/Theme.Material gives Theme.Material, looked up as
                    // style/Theme.Material.
                    String fwParent = parent.replaceFirst("^@?android:(style/)?", "");
                    if (!fwParent.equals(parent) && !fwPublic.contains("style/" + fwParent)) {
                        // An unknown platform parent is replaced by an empty parent attribute.
                        e.setAttribute("parent", ""); dirty = true;
                    } else if (!e.hasAttribute("parent") && name.contains(".") && !styles.contains(name.substring(0, name.lastIndexOf('.')))) {
                        e.setAttribute("parent", ""); dirty = true;                               // missing implicit parent
                    }
                } else if (!tag.equals("attr") && unknownAndroidRef(e.getTextContent())) {
                    // Other elements are only reported, not changed; attr declarations are
                    // excluded.
                    System.err.println("AndroidRes: warning: " + f + ": <" + tag + " name=" + e.getAttribute("name") + "> names a platform resource newer than API 29");
                }
            }
            if (dirty) { write(doc, f); changes++; }
        }

        /**
         * Builds <item name type>; a null text leaves the item empty.
         */
        static Element item(Document doc, String name, String type, String text) {
            Element it = doc.createElement("item");
            it.setAttribute("name", name);
            it.setAttribute("type", type);
            if (text != null) it.setTextContent(text);
            return it;
        }

        static String inlineMacroText(String t) {
            for (int i = 0; i < 10 && t.contains("@macro/"); i++) {
                Matcher m = MACRO.matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                t = sb.toString();
            }
            return t;
        }

        /**
         * Walks the subtree and rewrites text nodes only; returns whether any of them changed.
         */
        static boolean inlineMacros(Node n) {
            boolean d = false;
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.TEXT_NODE) {
                    String t0 = c.getNodeValue(), t = inlineMacroText(t0);
                    if (!t.equals(t0)) { c.setNodeValue(t); d = true; }
                } else if (c.getNodeType() == Node.ELEMENT_NODE) d |= inlineMacros(c);
            }
            return d;
        }

        static boolean unknownAndroidRef(String text) {
            Matcher m = ANDROID_REF.matcher(text == null ? "" : text);
            while (m.find()) {
                String type = m.group(1) == null ? "attr" : m.group(1);
                if (m.group().startsWith("@+")) continue;
                if (!fwPublic.contains(type + "/" + m.group(2))) return true;
            }
            return false;
        }

        static void fixXml(Path f) throws Exception {
            Document doc = parse(f);
            boolean dirty = fixAttrs(doc.getDocumentElement());
            // <aapt:attr name="android:x"><child/></aapt:attr> (aapt2 inline resource) -> own file + reference
            List<Element> inline = new ArrayList<>();
            collectInline(doc.getDocumentElement(), inline);
            String base = f.getFileName().toString().replace(".xml", "");
            // The resource type is the folder name before its first qualifier, so drawable-v24
            // gives drawable.
            String type = f.getParent().getFileName().toString().split("-")[0];
            int n = 0;
            for (Element a : inline) {
                Element parent = (Element) a.getParentNode();
                // Only the first element child of the aapt:attr is moved out.
                Element child = children(a, null).get(0);
                String name = "zz_" + base + "__" + n++;
                Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element copy = (Element) nd.importNode(child, true);
                nd.appendChild(copy);
                // The new root declares the three prefixes explicitly, so prefixes used in the
                // copied subtree are declared in the new file.
                copy.setAttributeNS(XMLNS, "xmlns:android", ANDROID);
                copy.setAttributeNS(XMLNS, "xmlns:aapt", AAPT);
                copy.setAttributeNS(XMLNS, "xmlns:app", AUTO);
                Path out = f.resolveSibling(name + ".xml");
                write(nd, out);
                // run's file list was taken before this file existed, so it is processed here;
                // this also handles inline resources nested inside it.
                fixXml(out);
                String attr = a.getAttribute("name");
                // android: attributes are set in the android namespace, others in res-auto under
                // the app prefix.
                if (attr.startsWith("android:")) parent.setAttributeNS(ANDROID, attr, "@" + type + "/" + name);
                else parent.setAttributeNS(AUTO, "app:" + attr, "@" + type + "/" + name);
                parent.removeChild(a);
                dirty = true;
            }
            if (dirty) { write(doc, f); changes++; }
        }

        /**
         * A found aapt:attr is not descended into, so nested inline resources are handled when the
         * split-out file is processed.
         */
        static void collectInline(Element e, List<Element> out) {
            for (Element c : children(e, null)) {
                if (AAPT.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) out.add(c);
                else collectInline(c, out);
            }
        }

        static boolean fixAttrs(Element e) {
            boolean d = false;
            NamedNodeMap at = e.getAttributes();
            List<Attr> drop = new ArrayList<>();
            for (int i = 0; i < at.getLength(); i++) {
                Attr a = (Attr) at.item(i);
                String v = a.getValue(), v0 = v;
                if (v.contains("@macro/")) v = inlineMacroText(v);
                // Applies to any attribute value, so @id/x becomes @+id/x.
                if (v.startsWith("@id/")) v = "@+id/" + v.substring(4);   // aapt2 takes forward @id refs, aapt v1 wants @+id
                if (!v.equals(v0)) { a.setValue(v); d = true; }
                // Android-namespace attributes that are not public in API 29 are dropped, as are
                // attributes whose value names an unknown platform resource. Removal waits until
                // after the loop, because removing from the live NamedNodeMap would shift the
                // indexes.
                if (ANDROID.equals(a.getNamespaceURI()) && !fwPublic.contains("attr/" + a.getLocalName())) drop.add(a);
                else if (unknownAndroidRef(v)) drop.add(a);
            }
            for (Attr a : drop) { e.removeAttributeNode(a); d = true; }
            for (Element c : children(e, null)) d |= fixAttrs(c);
            return d;
        }

        /**
         * Direct element children, all of them when tag is null; tag is compared with the
         * qualified tag name, prefix included.
         */
        static List<Element> children(Element e, String tag) {
            List<Element> out = new ArrayList<>();
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(((Element) c).getTagName()))) out.add((Element) c);
            return out;
        }

        /**
         * Namespace awareness is needed for the getNamespaceURI and getLocalName checks in
         * collectInline and fixAttrs.
         */
        static Document parse(Path f) throws Exception {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(f.toFile());
        }

        /**
         * Overwrites f with the default Transformer output in UTF-8.
         */
        static void write(Document doc, Path f) throws Exception {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            try (OutputStream os = Files.newOutputStream(f)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
        }
    }

    /** One small R.java per library package: the symbols of its R.txt with the ids of the merged R.txt. */
    static class RGen {
        /**
         * Looks up each library symbol by type and name in the merged R.txt and writes the value
         * aapt gave it. R.txt lines look like "int id foo 0x7f0a0001" or "int[] styleable Bar {
         * ... }": Java type, resource type, name, then the rest as the value.
         */
        static void run(Path mergedRTxt, Path outDir, List<String> pkgEqRTxt) throws IOException {
            Map<String, String[]> merged = new HashMap<>();
            for (String l : Files.readAllLines(mergedRTxt)) {
                String[] p = l.split(" ", 4);
                // Key "type name", value {Java type, value text}; lines with fewer than four
                // fields are ignored.
                if (p.length == 4) merged.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
            }
            int missing = 0;
            StringBuilder miss = new StringBuilder();
            // TreeMaps keep types and names sorted, so the output is stable. AARs sharing a
            // package merge into one class, and a repeated name keeps the last declaration.
            Map<String, TreeMap<String, TreeMap<String, String>>> byPkg = new TreeMap<>(); // pkg -> type -> name -> decl
            for (String arg : pkgEqRTxt) {
                String pkg = arg.substring(0, arg.indexOf('='));
                TreeMap<String, TreeMap<String, String>> types = byPkg.computeIfAbsent(pkg, k -> new TreeMap<>());
                for (String l : Files.readAllLines(Paths.get(arg.substring(arg.indexOf('=') + 1)))) {
                    String[] p = l.split(" ", 4);
                    if (p.length < 3) continue;
                    String[] m = merged.get(p[1] + " " + p[2]);
                    // Recorded as "pkg type name" lines for R-missing.txt and the check below.
                    if (m == null) { miss.append(pkg).append(' ').append(p[1]).append(' ').append(p[2]).append('\n'); missing++; continue; }
                    // R.txt holds only the brace list for int[], so new int[] is prefixed, as in
                    // new int[] { 0x7f040001, 0x7f040002 }.
                    String v = m[0].equals("int[]") ? "new int[] " + m[1] : m[1];
                    types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], "    public static " + m[0] + " " + p[2] + " = " + v + ";");
                }
            }
            for (Map.Entry<String, TreeMap<String, TreeMap<String, String>>> e : byPkg.entrySet()) {
                Path f = outDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
                if (Files.exists(f)) continue; // the app's own packages: aapt wrote the full R
                StringBuilder sb = new StringBuilder("/* generated from the AAR's R.txt */\npackage " + e.getKey() + ";\n\npublic final class R {\n");
                for (Map.Entry<String, TreeMap<String, String>> t : e.getValue().entrySet()) {
                    sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                    for (String d : t.getValue().values()) sb.append(d).append('\n');
                    sb.append("  }\n");
                }
                sb.append("}\n");
                Files.createDirectories(f.getParent());
                Files.writeString(f, sb);
            }
            // Written on every run, empty when nothing is missing.
            Files.writeString(mergedRTxt.resolveSibling("R-missing.txt"), miss);
            System.out.println("AndroidRes: " + byPkg.size() + " library R classes" + (missing > 0 ? "; " + missing
                + " symbols of the AARs' R.txt are in no merged resource (left out; see R-missing.txt)" : ""));
            // guard: a left-out symbol that the library's own classes name would fail at run time (NoSuchFieldError)
            Map<String, Set<String>> namesByPkg = new HashMap<>();
            for (String l : miss.toString().split("\n")) {
                String[] p = l.split(" ");
                // Only names are kept per package, so a name missing as one type also matches uses
                // meant for another type.
                if (p.length == 3) namesByPkg.computeIfAbsent(p[0], k -> new HashSet<>()).add(p[2]);
            }
            for (Map.Entry<String, Set<String>> e : namesByPkg.entrySet()) {
                // Only classes already copied to classes under the package folder and its
                // subfolders are scanned; R$ classes are skipped, since they hold the field names
                // themselves.
                Path dir = build.resolve("classes").resolve(e.getKey().replace('.', '/'));
                if (!Files.isDirectory(dir)) continue;
                Set<String> used = new TreeSet<>();
                try (Stream<Path> s = Files.walk(dir)) {
                    for (Path c : s.filter(x -> x.toString().endsWith(".class") && !x.getFileName().toString().startsWith("R$")).collect(Collectors.toList())) {
                        // A name counts as used when a UTF-8 constant equals it exactly, which
                        // matches a field reference but also any other constant with the same
                        // text.
                        Set<String> u = utf8Constants(c);
                        for (String n : e.getValue()) if (u.contains(n)) used.add(n);
                    }
                }
                if (!used.isEmpty()) System.err.println("AndroidRes: WARNING: " + e.getKey() + " classes name R fields that no resource defines: " + used);
            }
        }

        /**
         * Walks a class file's constant pool: skips the magic number and the version, reads the
         * count, collects each Utf8 entry (tag 1) with readUTF, which reads the modified UTF-8
         * class files use, and skips the other entries by their fixed sizes.
         */
        static Set<String> utf8Constants(Path classFile) throws IOException {
            Set<String> out = new HashSet<>();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(classFile)))) {
                in.readInt(); in.readUnsignedShort(); in.readUnsignedShort();
                int n = in.readUnsignedShort();
                // Pool indexes run from 1 to count - 1; long and double entries (tags 5 and 6)
                // take two slots, hence the extra i++.
                for (int i = 1; i < n; i++) {
                    int tag = in.readUnsignedByte();
                    switch (tag) {
                        case 1: out.add(in.readUTF()); break;
                        case 5: case 6: in.skipBytes(8); i++; break;
                        case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                        case 15: in.skipBytes(3); break;
                        default: in.skipBytes(4); // 3, 4, 9, 10, 11, 12, 17, 18
                    }
                }
            }
            return out;
        }
    }
}
