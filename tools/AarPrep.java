import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Run by exec-maven-plugin (working dir = ${basedir}) right after maven-dependency-plugin copied
 * every AAR of the dependency closure to target/aar/<scope>/. It
 *  1. unpacks classes.jar and libs/*.jar of each AAR into target/classes (test-scoped AARs into
 *     target/test-classes), so that javac and surefire see them;
 *  2. compiles the app's res/ plus every AAR's res/ (and all assets/) with aapt v1 into target/resources.ap_ and
 *     target/generated-sources/r (app R.java), then writes an R.java for every library package
 *     holding the fields listed in that AAR's R.txt, with the values of the final resource table;
 *  3. writes com/android/tools/test_config.properties so that Robolectric loads that APK.
 * Args: <AndroidManifest.xml> <res dir> <assets dir (may be missing)>
 */
public class AarPrep {
  public static void main(String[] args) throws Exception {
    Path target = Paths.get(System.getProperty("build.dir", "target")).toAbsolutePath(), gen = target.resolve("generated-sources/r");
    Path assets = target.resolve("assets");  // app assets + every AAR's assets/, merged
    if (Files.isDirectory(Paths.get(args[2]))) try (var files = Files.walk(Paths.get(args[2]))) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
        try (InputStream in = Files.newInputStream(p)) { copy(in, assets.resolve(Paths.get(args[2]).relativize(p).toString())); }
    }
    List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", args[0], "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
        "--output-text-symbols", target.toString(), "-F", target + "/resources.ap_", "-A", assets.toString(),
        "-S", args[1]));  // first -S wins on conflicts: the app's res/ must come first
    Map<String, List<Path>> rTxts = new TreeMap<>();  // library R package -> its R.txt files
    List<Path> aars = new ArrayList<>();
    try (DirectoryStream<Path> scopes = Files.newDirectoryStream(target.resolve("aar"))) {
      for (Path scope : scopes)
        try (DirectoryStream<Path> files = Files.newDirectoryStream(scope, "*.aar")) { files.forEach(aars::add); }
    }
    Collections.sort(aars);
    for (Path aar : aars) {
      boolean test = aar.getParent().getFileName().toString().equals("test");
      Path classes = target.resolve(test ? "test-classes" : "classes");
      Path dir = target.resolve("aar-unpacked").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
            unzip(new ZipInputStream(zip.getInputStream(e)), classes);
          } else if (!test && n.startsWith("assets/")) {
            copy(zip.getInputStream(e), assets.resolve(n.substring("assets/".length())));
          } else if (!test && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
            String text = new String(zip.getInputStream(e).readAllBytes(), "ISO-8859-1");
            if (n.matches("res/values[^/]*/.+\\.xml")) text = text  // aapt2-only syntax that aapt v1 rejects:
                .replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                .replaceAll("<attr format=\"[^\"]*\" name=(\"android:[^\"]+\")", "<attr name=$1");
            else if (n.matches("res/[^/]+/.+\\.xml")) text = text.replace("=\"@id/", "=\"@+id/");  // forward @id refs
            Files.createDirectories(dir.resolve(n).getParent());
            Files.write(dir.resolve(n), text.getBytes("ISO-8859-1"));
          }
        }
      }
      if (test) continue;
      if (Files.isDirectory(dir.resolve("res"))) { aapt.add("-S"); aapt.add(dir.resolve("res").toString()); }
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
      if (m.find() && Files.exists(dir.resolve("R.txt")))
        rTxts.computeIfAbsent(m.group(1), p -> new ArrayList<>()).add(dir.resolve("R.txt"));
    }
    Files.createDirectories(gen);
    Files.createDirectories(assets);
    if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0)
      throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));

    Map<String, String> values = new HashMap<>();  // "type name" -> value, from the APK's R.txt
    for (String line : Files.readAllLines(target.resolve("R.txt"))) {
      String[] f = line.trim().split(" ", 4);
      if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
    }
    for (Map.Entry<String, List<Path>> lib : rTxts.entrySet()) {
      Map<String, Map<String, String>> types = new TreeMap<>();  // type -> field name -> declaration
      for (Path rTxt : lib.getValue())
        for (String line : Files.readAllLines(rTxt)) {  // e.g. "int attr foo 0x0", "int[] styleable Bar { 0x0 }"
          String[] f = line.trim().split(" ", 4);
          String value = f.length == 4 ? values.get(f[1] + " " + f[2]) : null;
          if (value != null) types.computeIfAbsent(f[1], t -> new TreeMap<>())
              .put(f[2], "    public static " + f[0] + " " + f[2] + " = " + value + ";\n");
        }
      StringBuilder java = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
      types.forEach((type, fields) -> java.append("  public static final class ").append(type).append(" {\n")
          .append(String.join("", fields.values())).append("  }\n"));
      Path file = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(file.getParent());
      Files.writeString(file, java.append("}\n"));
    }

    try (var old = Files.walk(target.resolve("aar"))) {  // so that a changed dependency leaves no stale AAR behind
      old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_merged_manifest=" + Paths.get(args[0]).toAbsolutePath()
        + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\n");
  }

  static void unzip(ZipInputStream in, Path dest) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      Path out = dest.resolve(e.getName()).normalize();
      if (!e.isDirectory() && out.startsWith(dest)) copy(in, out);
    }
  }

  static void copy(InputStream in, Path out) throws IOException {
    Files.createDirectories(out.getParent());
    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
  }
}
