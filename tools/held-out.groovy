// Run in-process by gmavenplus-plugin (generate-sources). Copies src/main/java to the build's
// sourceDirectory, leaving out each source file listed in held-out.txt (one path a line, relative to
// the project root; '#' starts a comment). With -Dall=true nothing is left out, so the compiler lists
// the errors of the whole tree.
def root = project.basedir
def src = new File(root, 'src/main/java')
def out = new File(project.build.sourceDirectory)
def all = 'true' == (session.userProperties['all'] ?: project.properties['all'])
def held = [] as Set
def list = new File(root, 'held-out.txt')
if (!all && list.exists()) {
    list.eachLine { l -> l = l.replaceAll('#.*', '').trim(); if (l) held << l }
}
out.deleteDir()
int n = 0
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = root.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (held.contains(rel)) return
    def dest = new File(out, src.toPath().relativize(f.toPath()).toString())
    dest.parentFile.mkdirs()
    dest.bytes = f.bytes
    n++
}
log.info("[held-out] ${n} source files copied, ${held.size()} held out${all ? ' (all=true)' : ''}")

// The stand-ins of stubs/ are compiled with the app, but for the stand-in backend (stubs/backend), which
// the tests and the start compile: the app's source roots get a copy of stubs/ without it, the tests' a
// copy of stubs/backend alone.
def stubs = new File(root, 'stubs')
def stubsOut = new File(project.build.directory, 'stubs-main')
def backendOut = new File(project.build.directory, 'stubs-backend')
stubsOut.deleteDir()
backendOut.deleteDir()
stubs.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = stubs.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    def dest = new File(rel.startsWith('backend/') ? backendOut : stubsOut, rel)
    dest.parentFile.mkdirs()
    dest.bytes = f.bytes
}
