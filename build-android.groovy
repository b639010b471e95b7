// Android build step for Maven (run by gmavenplus at generate-sources): jetifies the old support
// library AARs, unpacks every AAR's classes onto the class paths, merges the manifests and runs
// Debian's aapt to make the R classes and the resource APK that Robolectric reads.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

import java.util.zip.ZipFile

def pkg = project.properties['app.package']
def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def generated = new File(target, 'generated-sources/r')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def jetified = ['superrecyclerview', 'ratingdialog', 'picasso']
def processor = Processor.getField('Companion').get(null)
        .createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)

def resDirs = []
def packages = []
def appEntries = new StringBuilder()
def permissions = new StringBuilder()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File aar = a.file
    if (a.artifactId in jetified) {
        def out = new File(target, "jetified/${a.artifactId}.aar")
        out.parentFile.mkdirs()
        processor.transform2([new FileMapping(aar, out)] as Set, true, false)
        aar = out
    }
    def dir = new File(target, "aars/${a.artifactId}")
    dir.deleteDir()
    unzip(aar, dir)
    def dest = a.scope == 'test' ? testClasses : classes
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.each { unzip(it, dest) }
    if (a.scope == 'test') return

    def manifest = new File(dir, 'AndroidManifest.xml').text.replace('${applicationId}', pkg)
    packages << (manifest =~ /package="([^"]+)"/)[0][1]
    def app = manifest =~ /(?s)<application[^>]*>(.*?)<\/application>/
    if (app.find()) appEntries << app.group(1)
    (manifest =~ /(?s)<uses-permission[^>]*\/>/).each { permissions << it << '\n' }

    def res = new File(dir, 'res')
    if (!res.exists()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.text
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:)/, '<attr $1')
        } else {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.text = fixed
    }
    resDirs << res
}

def merged = new File(target, 'AndroidManifest.xml')
merged.text = new File(base, 'src/main/AndroidManifest.xml').text
        .replace('<application', permissions.toString() + '<application')
        .replace('</application>', appEntries.toString() + '</application>')

generated.deleteDir()
generated.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', generated.path, '-F', apk.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['--extra-packages', packages.unique().findAll { it != pkg }.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)
project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${pkg}\n"
