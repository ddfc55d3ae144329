"""Compiles the app's and its libraries' resources with Debian's aapt (v1).

Called by Maven (generate-sources) with the path of framework-res.apk, after the AARs are copied
to target/aars: unpacks them, puts each AAR's classes on the class path (target/classes), rewrites the
libraries' resources into the form aapt v1 reads, writes R for the app and every library and the
resource apk, and tells Robolectric where that apk is.
"""
import glob, os, re, subprocess, sys, zipfile

os.chdir(os.path.dirname(os.path.abspath(__file__)))
framework, target = sys.argv[1], os.path.abspath('target')
os.makedirs(target + '/classes', exist_ok=True)
res_dirs, packages = [], []


def styleable_attrs_once(match):
    seen, out = set(), []
    for line in match.group(0).split('\n'):
        name = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
        if name and name.group(1) in seen:
            continue
        if name:
            seen.add(name.group(1))
        out.append(line)
    return '\n'.join(out)


for archive in sorted(glob.glob(target + '/aars/*.aar')):
    aar = archive[:-4] + '/'
    if not os.path.isdir(aar):
        with zipfile.ZipFile(archive) as z:
            z.extractall(aar)
    for jar in [aar + 'classes.jar'] + glob.glob(aar + 'libs/*.jar'):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(target + '/classes', [n for n in z.namelist() if not n.startswith('META-INF/')])
    manifest = open(aar + 'AndroidManifest.xml').read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    if not os.path.isdir(aar + 'res'):
        continue
    res_dirs += ['-S', aar + 'res']
    for path in glob.glob(aar + 'res/**/*.xml', recursive=True):
        text = original = open(path, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        if '/layout' in path:
            text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable_attrs_once, text, flags=re.S)
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        if text != original:
            open(path, 'w', encoding='utf-8').write(text)

r_dir = target + '/generated-sources/r'
os.makedirs(r_dir, exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                '-S', 'src/main/res'] + res_dirs + ['-I', framework, '-J', r_dir,
                '--extra-packages', ':'.join(sorted(set(packages))), '-F', target + '/resources.ap_'], check=True)

# androidx.core 1.8 reads android:lStar (API 31), which this framework lacks: point it at lStar.
core_r = r_dir + '/androidx/core/R.java'
text = open(core_r).read()
if 'ColorStateListItem_android_lStar' not in text:
    text = re.sub(r'(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);',
                  r'\g<0>\1public static \2int ColorStateListItem_android_lStar = \3;', text)
    open(core_r, 'w').write(text)

config = target + '/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(config + '/test_config.properties', 'w') as f:
    f.write('android_resource_apk=%s/resources.ap_\n' % target)
    f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
    manifest = open('src/main/AndroidManifest.xml').read()
    f.write('android_custom_package=%s\n' % re.search(r'package="([^"]+)"', manifest).group(1))
