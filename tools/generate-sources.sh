# Build step run by Maven (generate-sources): unpacks the AARs, builds the resource table and the
# library R classes with Debian's aapt, and generates Java from src/main/aidl with Debian's aidl.
set -e
T=$1; B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; unzip -qo $f -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (core-ktx extensions) through its .kotlin_module
  unzip -qqo $T/aar/$n/classes.jar 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
done
# aapt2, not aapt v1: the first commit's R ids give anim type 1, which aapt v1 refuses ("First type
# is not attr"). Libraries are overlays in turn, the app's res last so that it wins.
rm -rf $T/res-flat; mkdir -p $T/res-flat
R=""; EP=""
for d in $T/aar/*/; do
  [ -d $d/res ] || continue
  n=$(basename $d); aapt2 compile --dir $d/res -o $T/res-flat/$n.zip
  R="$R -R $T/res-flat/$n.zip"; EP="$EP:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt2 compile --dir $B/src/main/res -o $T/res-flat/app.zip
# the app's own R classes are the first commit's; aapt2 writes R only for the libraries
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
# Debian's aapt2 predates <queries>: --warn-manifest-validation keeps it with a warning
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest $B/src/main/AndroidManifest.xml -A $B/src/main/assets $R -R $T/res-flat/app.zip --auto-add-overlay --warn-manifest-validation \
  --java $T/generated-sources/r --custom-package androidx.fragment.ktx.unused --extra-packages ${EP#:}:com.ralvenex.uniteascomlogger
rm -rf $T/generated-sources/r/androidx/fragment/ktx
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralvenex.unite.axess\n' \
  $T/resources.ap_ $B/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
if [ -d $B/src/main/aidl ]; then
  find $B/src/main/aidl -name '*.aidl' | while read f; do
    grep -q '^ *parcelable ' $f || aidl --lang=java -p$B/src/main/aidl/preprocessed -I$B/src/main/aidl -o$T/generated-sources/aidl $f
  done
fi
