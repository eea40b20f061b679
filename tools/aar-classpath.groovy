// Run in-process by gmavenplus-plugin (generate-sources), after tools/AarPrep.java has exploded the AARs.
// Maven resolves <type>aar</type> dependencies but never puts them on a class path (the "aar" type is
// not added to the classpath). Re-point every resolved AAR artifact at its exploded classes.jar and
// give it a handler that is added to the class path; add its libs/*.jar as extra artifacts of the
// same scope. Later mojos in this build (kotlin:compile, compiler:compile, surefire) read
// project.artifacts, so each AAR lands on the compile/test class path according to its scope.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def index = new File(project.build.directory, 'aar/index.tsv')
if (!index.exists()) throw new IllegalStateException("missing ${index}: AarPrep did not run")
def exploded = [:]
index.eachLine { line ->
    def parts = line.split('\t')
    if (parts.length == 2) exploded[new File(parts[0]).absolutePath] = new File(parts[1])
}

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'
handler.language = 'java'
handler.addedToClasspath = true

def extra = []
int n = 0
project.artifacts.each { a ->
    if (a.type != 'aar' || a.file == null) return
    def dir = exploded[a.file.absolutePath]
    if (dir == null) throw new IllegalStateException("AAR ${a} (${a.file}) was not exploded by AarPrep")
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) return
    a.file = classes
    a.artifactHandler = handler
    n++
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { lib ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '__' + lib.name.replace('.jar', ''),
                a.versionRange, a.scope, 'jar', null, handler)
        x.file = lib
        extra << x
    }
}
if (extra) {
    def all = new LinkedHashSet(project.artifacts)
    all.addAll(extra)
    project.artifacts = all
}
log.info("[aar-classpath] ${n} AAR classes.jar + ${extra.size()} libs jar(s) put on the class path")

// The compile class path, one file a line, for checking a single file with javac or kotlinc by hand.
new File(project.build.directory, 'compile-classpath.txt').text =
        project.artifacts.findAll { it.scope in ['compile', 'provided', 'system'] && it.file }
                .collect { it.file.absolutePath }.join('\n') + '\n'
