// Puts the AAR libraries on Maven's class path and builds the resources with Debian's aapt (v1):
// walks the AARs' POMs, unpacks them under target/aars, links all res/ into target/resources.ap_
// with the ids of the committed R classes pinned, writes each library's R class, and points
// Robolectric at the result. See README.md.
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest

def sys = session.container.lookup(org.eclipse.aether.RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def base = project.basedir
def fetch = { String g, String a, String v, String ext ->
    try {
        sys.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, '', ext, v), repos, null)).artifact.file
    } catch (Exception e) { null }
}
def newer = { String x, String y -> y == null || new ComparableVersion(x) > new ComparableVersion(y) }
def family = { String ga -> ga.replaceAll(/-(android|jvm)$/, '') }

// ---- 1. the AAR trees, highest version wins ----
def roots = project.dependencies.findAll { it.type == 'aar' }
def rootKeys = roots.collect { "${it.groupId}:${it.artifactId}" as String } as Set
def mavenKeys = project.artifacts.collect { "${it.groupId}:${it.artifactId}" as String }.findAll { !(it in rootKeys) } as Set
def poms = [:]
def readPom = { String g, String a, String v ->
    poms.computeIfAbsent("$g:$a:$v" as String) {
        def f = fetch(g, a, v, 'pom')
        f ? new XmlSlurper().parse(f) : null
    }
}
def walk = { List start ->
    def best = [:], minimum = [:], walked = new HashSet(), packaging = [:]
    def queue = new ArrayDeque(start)
    while (true) {
        while (queue) {
            def (g, a, v) = queue.poll()
            def ga = "$g:$a" as String
            if (ga in mavenKeys) continue
            if (newer(v, best[ga])) best[ga] = v
            if (!walked.add("$ga:$v")) continue
            def pom = readPom(g, a, v)
            if (pom == null) continue
            packaging["$ga:$v"] = pom.packaging.text() ?: 'jar'
            def props = pom.properties.children().collectEntries { [(it.name()): it.text()] }
            def ver = { String s -> s = s.replaceAll(/\$\{([^}]+)\}/) { m -> props[m[1]] ?: m[0] }; s.replaceAll(/^[\[(]([^,\])]*).*$/, '$1') }
            pom.dependencyManagement.dependencies.dependency.each { d ->
                def k = "${d.groupId}:${d.artifactId}" as String, dv = ver(d.version.text())
                if (dv && !dv.contains('$') && d.scope.text() != 'import' && newer(dv, minimum[k])) minimum[k] = dv
            }
            pom.dependencies.dependency.each { d ->
                def scope = d.scope.text()
                if (d.optional.text() == 'true' || !(scope in ['', 'compile', 'runtime'])) return
                def dv = ver(d.version.text())
                if (dv && !dv.contains('$')) queue << [d.groupId.text(), d.artifactId.text(), dv]
            }
        }
        // dependencyManagement entries are minimum versions; X, X-android and X-jvm share one
        def fam = [:]
        best.each { ga, v -> [v, minimum[ga]].each { x -> if (x && newer(x, fam[family(ga)])) fam[family(ga)] = x } }
        best.each { ga, v ->
            def want = fam[family(ga)]
            if (want != v && !walked.contains("$ga:$want")) { def (g, a) = ga.split(':'); queue << [g, a, want] }
            best[ga] = want
        }
        if (!queue) break
    }
    best.findAll { ga, v ->
        def p = packaging["$ga:$v"]
        p && p != 'pom' && !(ga + '-android' in best) && !(ga + '-jvm' in best)
    }.collectEntries { ga, v -> [(ga): [v, packaging["$ga:$v"]]] }
}
def toRoot = { [it.groupId, it.artifactId, it.version] }
def mainSet = walk(roots.findAll { it.scope != 'test' }.collect(toRoot))
def allSet = walk(roots.collect(toRoot))

// ---- 2. unpack and hand the jars to Maven ----
def aarDir = new File(target, 'aars')
def unpack = { File aar, String name ->
    def dir = new File(aarDir, name)
    if (!new File(dir, '.done').exists()) {
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory || !(e.name == 'classes.jar' || e.name == 'R.txt' || e.name == 'AndroidManifest.xml' ||
                        e.name.startsWith('res/') || (e.name.startsWith('libs/') && e.name.endsWith('.jar')))) return
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { out.bytes = it.bytes }
            }
        }
        new File(dir, '.done').text = ''
    }
    dir
}
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def mavenArtifact = { String g, String a, String v, String scope, String classifier, File f ->
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier, jarHandler)
    art.file = f
    art
}
def libDirs = new LinkedHashSet()
def artifacts = new LinkedHashSet()
def addAar = { String g, String a, String v, String scope, File aar ->
    def dir = unpack(aar, "$g-$a-$v")
    libDirs << dir
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    new File(dir, 'libs').listFiles()?.each { if (it.name.endsWith('.jar')) jars << it }
    jars.eachWithIndex { f, i -> artifacts << mavenArtifact(g, a, v, scope, i == 0 ? null : "lib$i", f) }
}
project.artifacts.each { art ->
    if (("${art.groupId}:${art.artifactId}" as String) in rootKeys) return
    if (art.file?.name?.endsWith('.aar')) addAar(art.groupId, art.artifactId, art.version, art.scope, art.file)
    else artifacts << art
}
allSet.each { ga, vp ->
    def (g, a) = ga.split(':')
    def (v, pack) = vp
    def scope = mainSet.containsKey(ga) ? 'compile' : 'test'
    if (pack == 'aar') {
        def f = fetch(g, a, v, 'aar')
        if (f) addAar(g, a, v, scope, f) else println "aars: no AAR for $ga:$v"
    } else {
        def f = fetch(g, a, v, 'jar')
        if (f) artifacts << mavenArtifact(g, a, v, scope, null, f)
    }
}
project.setResolvedArtifacts(artifacts)
println "aars: ${artifacts.size()} libraries on the class path"

// ---- 3. resources ----
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def committedR = ['src/main/java/com/zendazo/personal/R.java', 'src/main/java/androidx/fragment/R.java'].collect { new File(base, it) }
def apk = new File(target, 'resources.ap_')
def inputs = [manifest, new File(base, 'build/aars.groovy')] + committedR
appRes.eachFileRecurse { inputs << it }
def stale = !apk.exists() || inputs.any { it.lastModified() > apk.lastModified() }
def framework = project.properties['aapt.framework'].split(':')
def frameworkJar = fetch(framework[0], framework[1], framework[2], 'jar')
def aapt = { List args ->
    def p = (['aapt'] + args).execute()
    def out = new StringBuilder(), err = new StringBuilder()
    p.waitForProcessOutput(out, err)
    if (p.exitValue() != 0) throw new IllegalStateException("aapt failed:\n$err")
    out.toString()
}
def resCopies = []
if (stale) {
    // copies that aapt v1 can read
    def resRoot = new File(target, 'res')
    resRoot.deleteDir()
    def ids = new TreeSet()
    def copyRes = { File from, File to ->
        def macros = [:]
        from.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values'))
                (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2] }
        }
        from.eachFileRecurse { f ->
            if (f.directory) return
            def out = new File(to, from.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
            def t = f.text
            t = t.replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
            macros.each { k, v -> t = t.replace("@macro/$k", v) }
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1').replaceAll(/<attr format="[^"]*"\s+(name="android:)/, '<attr $1')
            (t =~ /@\+id\/([A-Za-z0-9_.]+)/).each { m -> ids << m[1] }
            out.text = t
        }
        resCopies << to
    }
    copyRes(appRes, new File(resRoot, 'app'))
    libDirs.eachWithIndex { dir, i -> if (new File(dir, 'res').exists()) copyRes(new File(dir, 'res'), new File(resRoot, "lib$i")) }
    def values = new File(resRoot, 'app/values')
    values.mkdirs()
    new File(values, 'zz_ids.xml').text = '<resources>\n' + ids.collect { "    <item type=\"id\" name=\"$it\"/>\n" }.join('') + '</resources>\n'
    def link = { File out, List extra ->
        aapt(['package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path, '-I', frameworkJar.path,
              '-F', out.path] + extra + resCopies.collectMany { ['-S', it.path] })
    }
    // a first link names every resource; the committed R classes' ids are then pinned by public.xml
    def first = new File(target, 'unpinned.ap_')
    link(first, [])
    def names = [:]
    (aapt(['dump', 'resources', first.path]) =~ /spec resource 0x\w+ [\w.]+:(\w+)\/(\S+):/).each { m ->
        names["${m[1]}/${m[2].replaceAll(/[.\-]/, '_')}" as String] = m[2]
    }
    def pins = new StringBuilder('<resources>\n')
    committedR.each { r ->
        def type = null
        r.eachLine { line ->
            def c = line =~ /static final class (\w+)/
            if (c) { type = c[0][1]; return }
            def f = line =~ /public static int (\w+) = (0x\w+);/
            if (f && !(type in ['attr', 'anim', 'styleable'])) {
                def name = names["$type/${f[0][1]}" as String]
                if (name) pins << "    <public type=\"$type\" name=\"$name\" id=\"${f[0][2]}\"/>\n"
                else println "aars: no resource for R.$type.${f[0][1]}"
            }
        }
    }
    new File(values, 'public.xml').text = pins.append('</resources>\n').toString()
    def symbols = new File(target, 'symbols')
    symbols.mkdirs()
    link(apk, ['--output-text-symbols', symbols.path, '-J', symbols.path])

    // each library's R class, with the final ids
    def finalIds = [:]
    new File(symbols, 'R.txt').eachLine { l -> def p = l.split(' ', 4); finalIds["${p[1]} ${p[2]}" as String] = p[3] }
    def rDir = new File(target, 'generated-sources/r')
    rDir.deleteDir()
    def done = ['com.zendazo.personal', 'androidx.fragment'] as Set
    libDirs.each { dir ->
        def rTxt = new File(dir, 'R.txt'), mf = new File(dir, 'AndroidManifest.xml')
        if (!rTxt.exists() || !mf.exists()) return
        def pkg = new XmlSlurper().parse(mf).@package.text()
        if (!pkg || !done.add(pkg)) return
        def byType = [:].withDefault { [] }
        rTxt.eachLine { l ->
            def p = l.split(' ', 4)
            if (p.length < 4) return
            def id = finalIds["${p[1]} ${p[2]}" as String]
            if (id != null) byType[p[1]] << "        public static ${p[0]} ${p[2]} = ${id};"
        }
        def src = new StringBuilder("package $pkg;\n\npublic final class R {\n")
        byType.each { type, fields -> src << "    public static final class $type {\n" << fields.join('\n') << '\n    }\n' }
        def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
        out.parentFile.mkdirs()
        out.text = src.append('}\n').toString()
    }
}
project.addCompileSourceRoot(new File(target, 'generated-sources/r').path)

// ---- 4. Robolectric's view of the app ----
def assets = new File(target, 'assets')
assets.mkdirs()
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_merged_assets=${assets.path}
android_custom_package=com.zendazo.personal
"""
