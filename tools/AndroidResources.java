// Build step run by the pom (generate-sources): does the part of the Android Gradle plugin that Maven lacks.
// It puts each AAR's classes on the class path, merges the app's manifest with the libraries' manifests, runs
// Debian's aapt to make R for the app and every library package plus the resource apk, and writes Robolectric's
// test_config.properties. Usage: java tools/AndroidResources.java <build dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Static helpers driven by main, which runs its steps in a fixed order: unpack the AARs, rewrite
 * library resources while collecting ids, merge the manifests, run aapt, then write the test
 * config. aapt needs the merged manifest and the generated id file, and targetSdk reads the merged
 * manifest, so merging must come before the aapt call.
 */
public class AndroidResources {
    /**
     * Used three ways: it replaces ${applicationId} in library manifests, it is taken out of the
     * extra packages, and it is the custom package in the test config.
     */
    static final String APP_PACKAGE = "com.galmebex.merchant";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Passed to aapt with -I, so framework resources resolve without being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The build directory must be given as the first argument; every output path below hangs
        // off it.
        Path build = Paths.get(args[0]);
        Path unpacked = build.resolve("aar");
        // Cleared first so an AAR dropped from the dependencies leaves no unpacked directory
        // behind.
        deleteTree(unpacked);
        List<Path> libraries = new ArrayList<>();
        Set<String> mainAars = new HashSet<>();
        // main runs before test, so mainAars is complete when test AARs are checked: a foo.aar
        // present in both scopes is unpacked once, into classes only.
        for (String scope : new String[] {"main", "test"}) {
            Path dir = build.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (Path aar : list(dir)) {
                // Strips only a trailing ".aar", so "foo.aar" becomes the directory "foo".
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                if (scope.equals("test") && mainAars.contains(name)) continue;
                if (scope.equals("main")) mainAars.add(name);
                Path out = unpacked.resolve(name);
                unzip(aar, out);
                // Each jar is unpacked straight into classes or test-classes, which puts it on
                // that scope's class path.
                for (Path jar : jarsOf(out)) unzip(jar, classes);
                // Only main AARs add resource directories and manifests; test AARs add classes
                // only.
                if (scope.equals("main")) libraries.add(out);
            }
            deleteTree(dir); // copy-dependencies never deletes: start empty next time
        }
        Path generatedRes = build.resolve("generated-res");
        deleteTree(generatedRes);
        Set<String> ids = new TreeSet<>();
        // The TreeSet merges ids repeated across libraries and keeps them sorted for writeIds.
        for (Path library : libraries) fixResources(library.resolve("res"), ids);
        writeIds(generatedRes.resolve("values").resolve("library_ids.xml"), ids);

        Path manifest = build.resolve("merged").resolve("AndroidManifest.xml");
        // Returns every library's package and then the app's package.
        List<String> packages = mergeManifests(Paths.get("src/main/AndroidManifest.xml"), libraries, manifest);

        Path rDir = build.resolve("generated-sources").resolve("r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = build.resolve("resources.ap_");
        // -m makes aapt write R under package directories in -J, and --auto-add-overlay lets the
        // later -S directories add resources instead of only overriding existing ones.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", targetSdk(manifest),
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "-S", "src/main/res", "-S", generatedRes.toString()));
        // Library resource directories follow the app and generated ones, in sorted AAR-name
        // order.
        for (Path library : libraries)
            if (Files.isDirectory(library.resolve("res"))) { aapt.add("-S"); aapt.add(library.resolve("res").toString()); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { aapt.add("-A"); aapt.add("src/main/assets"); }
        // List.remove drops the first occurrence of the app package; its R class already comes
        // from the manifest package.
        packages.remove(APP_PACKAGE);
        aapt.add("--extra-packages");
        // The TreeSet removes duplicate packages and sorts them, e.g. [b, a, b] becomes "a:b".
        aapt.add(String.join(":", new TreeSet<>(packages)));
        // inheritIO sends aapt's output to the build log; a nonzero exit throws and stops the
        // build before the config is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Written under test-classes so it is on the test class path; absolute paths keep it valid
        // whatever directory the tests run from.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // Sorting makes the unpack order, and so the resource and manifest order, the same on
        // every run.
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static List<Path> jarsOf(Path aar) throws IOException {
        // classes.jar comes first, then any jars in libs in sorted order; an AAR with neither
        // gives an empty list.
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
        if (Files.isDirectory(aar.resolve("libs"))) for (Path p : list(aar.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        return jars;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize resolves ".." so the startsWith check below compares the real target
                // path.
                Path out = to.resolve(e.getName()).normalize();
                // Entries that would land outside the target directory are skipped, as are jar
                // manifests and signature files, so no jar's signing data ends up in a shared
                // classes directory.
                if (!out.startsWith(to) || e.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING means that when several jars unpack into one directory, the
                // last jar to write a path wins.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse order a path sorts before its parent directory, so each directory is
            // already empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    // Rewrites what aapt v1 rejects in newer AAR resources, and collects the ids that layouts use.
    static void fixResources(Path res, Set<String> ids) throws IOException {
        if (!Files.isDirectory(res)) return;
        // Matches both references (@id/x) and declarations (@+id/x).
        Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)");
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        // Drops the format attribute from android: attributes in either attribute order, e.g.
        // <attr format="color" name="android:textColor"/> becomes <attr
        // name="android:textColor"/>.
        Pattern androidAttr = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")|(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
        // Matches a self-closing attr or one with a body, so a repeated attr can be removed whole.
        Pattern attrName = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path file : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(file);
                String fixed = text;
                // Only values* directories are rewritten; ids are collected only from other
                // directories, such as layouts.
                if (file.getParent().getFileName().toString().startsWith("values")) {
                    // Turns both <id name="x"/> and an empty <id name="x"></id> into <item
                    // type="id" name="x"/>.
                    fixed = fixed.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                            .replaceAll("<id name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
                    Matcher m = styleable.matcher(fixed);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String body = androidAttr.matcher(m.group(2)).replaceAll(r -> r.group(1) != null ? "<attr " + r.group(1) : r.group(2));
                        Matcher a = attrName.matcher(body);
                        Set<String> seen = new HashSet<>();
                        StringBuilder kept = new StringBuilder();
                        while (a.find()) a.appendReplacement(kept, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
                        a.appendTail(kept);
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + kept + m.group(3)));
                    }
                    m.appendTail(sb);
                    fixed = sb.toString();
                } else {
                    Matcher m = idRef.matcher(text);
                    while (m.find()) ids.add(m.group(1));
                }
                // A file is written only when its text changed, which leaves untouched files as
                // they are.
                if (!fixed.equals(text)) Files.writeString(file, fixed);
            }
        }
    }

    static void writeIds(Path file, Set<String> ids) throws IOException {
        Files.createDirectories(file.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Names need no escaping because idRef only captures letters, digits and underscores; with
        // no ids the file holds an empty resources element.
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(file, sb.append("</resources>\n").toString());
    }

    // The app's manifest with each library's permissions and components added; a component declared by several
    // libraries (Firebase's ComponentDiscoveryService) is declared once with all of their meta-data.
    static List<String> mergeManifests(Path appManifest, List<Path> libraries, Path out) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getAttributeNS to find android:name.
        factory.setNamespaceAware(true);
        Document app = factory.newDocumentBuilder().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        // The app manifest must contain an application element, since components are added to it.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> components = new HashMap<>();
        Set<String> permissions = new HashSet<>();
        for (Element e : children(root)) if (e.getTagName().equals("uses-permission")) permissions.add(e.getAttributeNS(ANDROID_NS, "name"));
        // The key is the tag plus android:name, e.g. "service" followed by the class name, so a
        // provider and a service with the same name stay apart.
        for (Element e : children(application)) components.put(e.getTagName() + e.getAttributeNS(ANDROID_NS, "name"), e);
        List<String> packages = new ArrayList<>();
        for (Path library : libraries) {
            Path manifest = library.resolve("AndroidManifest.xml");
            if (!Files.exists(manifest)) continue;
            // The placeholder is replaced in the raw text before parsing, so it never reaches the
            // merged manifest.
            String text = Files.readString(manifest).replace("${applicationId}", APP_PACKAGE);
            Element libRoot = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
            packages.add(libRoot.getAttribute("package"));
            for (Element e : children(libRoot)) {
                // add returns false for a permission already present, so each one is inserted
                // once, just before application.
                if (e.getTagName().equals("uses-permission") && permissions.add(e.getAttributeNS(ANDROID_NS, "name")))
                    root.insertBefore(app.importNode(e, true), application);
                // Apart from uses-permission, only the application element's children are merged;
                // other top-level library elements are not copied.
                if (!e.getTagName().equals("application")) continue;
                for (Element c : children(e)) {
                    String key = c.getTagName() + c.getAttributeNS(ANDROID_NS, "name");
                    Element known = components.get(key);
                    if (known == null) {
                        known = (Element) app.importNode(c, true);
                        application.appendChild(known);
                        components.put(key, known);
                    } else {
                        // For a component already present, only the library's child elements (such
                        // as meta-data) are appended; its attributes are ignored.
                        for (Element child : children(c)) known.appendChild(app.importNode(child, true));
                    }
                }
            }
        }
        for (Element e : allElements(root)) {
            NamedNodeMap attributes = e.getAttributes();
            // Counts down because removing an attribute shifts the indexes of the live
            // NamedNodeMap.
            for (int i = attributes.getLength() - 1; i >= 0; i--) {
                Node a = attributes.item(i);
                if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) e.removeAttributeNode((Attr) a);
            }
        }
        Files.createDirectories(out.getParent());
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(app), new StreamResult(out.toFile()));
        // The app's package is added after merging, so it comes after all library packages.
        packages.add(root.getAttribute("package"));
        return packages;
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        // Text and comment nodes are skipped, so only elements are returned.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    static List<Element> allElements(Element root) {
        List<Element> list = new ArrayList<>();
        // getElementsByTagName("*") leaves out the root, so it is added first by hand.
        NodeList nodes = root.getElementsByTagName("*");
        list.add(root);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    static String targetSdk(Path manifest) throws IOException {
        // A plain text search that takes the first targetSdkVersion found, and falls back to 34
        // when there is none.
        Matcher m = Pattern.compile("targetSdkVersion=\"(\\d+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "34";
    }
}
