#!/usr/bin/env python3
"""Android build step run by Maven in generate-sources.

Maven puts no AAR on a class path and has no resource compiler, so this step:
1. unpacks each AAR's classes.jar (and libs/*.jar) that maven-dependency-plugin copied to
   target/aars/<scope> into target/classes (test-only AARs into target/test-classes);
2. hands each AAR's res/ to Debian's aapt, after rewriting the two forms that aapt v1 can't
   read, with the app's own src/main/res first, and writes the R classes of the app, of each
   AAR and of each other package whose R the code imports to target/generated-sources/r;
3. writes com/android/tools/test_config.properties, through which Robolectric finds the
   resource package and the manifest;
4. builds the native stand-ins (stubs/jni/*.c) with gcc into target/native, which the tests'
   java.library.path names.
Usage: prepare.py BASEDIR TARGETDIR
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.meizu.mznfcpay'
# Packages other than the app's whose R class the code imports.
CODE_R_PACKAGES = [
    'com.elterix.net', 'com.meizu.mznfcpay.spserver', 'org.libpag', 'flyme.support.v7.appcompat',
    'com.meizu.update.component', 'com.meizu.flyme.policy.sdk', 'com.meizu.common',
    'com.bun.miitmdid', 'com.ixlelor.fql_pay', 'com.alnovia.common',
    'com.meizu.cardwallet', 'com.meizu.mznfcpay.db', 'com.meizu.mznfcpay.zxinglib', 'com.meizu.tsmagent',
    'com.alipay.android.phone.inside.portal', 'com.ali.user.mobile.security.ui', 'com.alipay.user.mobile.security.ui',
    'com.meizu.colorthemes',
]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            j.extract(entry, dest)


def rewrite_values(path):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr\b[^>]*\bname="android:[^"]+"[^>]*>',
                 lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def unpack_res(aar, dest):
    """Extracts res/ and returns the AAR's package name, or None when it has no resources."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return None
        for n in names:
            z.extract(n, dest)
    for dp, _, files in os.walk(os.path.join(dest, 'res')):
        if os.path.basename(dp).startswith('values'):
            for f in files:
                if f.endswith('.xml'):
                    rewrite_values(os.path.join(dp, f))
    return re.search(r'package="([^"]+)"', manifest).group(1)


def build_native(basedir, target):
    """gcc -shared each stubs/jni/NAME.c into target/native/libNAME.so (JDK headers from JAVA_HOME or javac)."""
    src = os.path.join(basedir, 'stubs', 'jni')
    jdk = os.environ.get('JAVA_HOME') or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    include = os.path.join(jdk, 'include')
    out = os.path.join(target, 'native')
    os.makedirs(out, exist_ok=True)
    for name in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        if name.endswith('.c'):
            lib = os.path.join(out, 'lib%s.so' % name[:-2])
            if not os.path.exists(lib) or os.path.getmtime(lib) < os.path.getmtime(os.path.join(src, name)):
                subprocess.run(['gcc', '-shared', '-fPIC', '-O2', '-I', include, '-I', os.path.join(include, 'linux'),
                                '-o', lib, os.path.join(src, name)], check=True)


def main(basedir, target):
    aars = os.path.join(target, 'aars')
    res_root = os.path.join(target, 'aar-res')
    res_dirs, packages = [], []
    for scope in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        out = os.path.join(target, 'test-classes' if scope == 'test' else 'classes')
        for name in sorted(os.listdir(os.path.join(aars, scope))):
            aar = os.path.join(aars, scope, name)
            dest = os.path.join(res_root, name[:-4])
            # Each AAR is unpacked once a build folder; its .pkg or .none file marks it done.
            if not os.path.exists(dest + '.pkg') and not os.path.exists(dest + '.none'):
                unpack_classes(aar, out)
                pkg = unpack_res(aar, dest)
                with open(dest + '.pkg' if pkg else dest + '.none', 'w') as f:
                    f.write(pkg or '')
            if os.path.exists(dest + '.pkg'):
                with open(dest + '.pkg') as f:
                    packages.append(f.read())
                res_dirs.append(os.path.join(dest, 'res'))

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK_RES,
           '-S', os.path.join(basedir, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(basedir, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    extra = sorted(set(packages + CODE_R_PACKAGES) - {APP_PACKAGE})
    cmd += ['-J', gen, '-F', apk, '--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)

    props_dir = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(props_dir, exist_ok=True)
    with open(os.path.join(props_dir, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.abspath(apk))
        f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)
    build_native(basedir, target)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
