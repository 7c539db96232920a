#!/usr/bin/env bash
# Writes the placeholder art (solid colours, a tone) into src/main. Needs ffmpeg. Run from anywhere.
set -euo pipefail
M=$(cd "$(dirname "$0")/.." && pwd)/src/main; R=$M/res
mkdir -p "$R/drawable-nodpi" "$R/drawable" "$R/raw" "$M/assets"
ff() { ffmpeg -v error -y "$@" -fflags +bitexact -flags +bitexact -map_metadata -1; }
png() { ff -f lavfi -i "color=c=$1:s=$2" -frames:v 1 "$3"; }

i=1
for c in E53935 FB8C00 FDD835 43A047 00897B 00ACC1 1E88E5 3949AB 8E24AA D81B60 6D4C41; do
  png "0x$c" 180x320 "$R/drawable-nodpi/theme$i.png"; i=$((i+1))
done
png 0x9E9E9E 128x128 "$R/drawable-nodpi/child_default.png"

for s in apply_btn:FFD54F dialog_save_bg:2E7D32; do
  cat > "$R/drawable/${s%%:*}.xml" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">
    <solid android:color="#${s##*:}" />
    <corners android:radius="8dp" />
</shape>
EOF
done
cat > "$R/drawable/btn_bg.xml" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<selector xmlns:android="http://schemas.android.com/apk/res/android">
    <item android:state_enabled="false">
        <shape android:shape="rectangle">
            <solid android:color="#757575" />
            <corners android:radius="8dp" />
        </shape>
    </item>
    <item>
        <shape android:shape="rectangle">
            <solid android:color="#3949AB" />
            <corners android:radius="8dp" />
        </shape>
    </item>
</selector>
EOF

gif() { # out r g b: per-channel expressions of frame number N, three 0.5 s frames, looping
  ff -f lavfi -i "color=s=120x200:r=2:d=1.5,format=rgb24,geq=r='$2':g='$3':b='$4'" -loop 0 "$1"
}
gif "$R/raw/gif1.gif" '255*gt(N,0)' '255*gt(N,1)' '255*lt(N,1)'   # blue, red, yellow
gif "$R/raw/gif2.gif" '255*eq(N,1)' '255*(1-eq(N,1))' '255*gt(N,0)' # green, magenta, cyan

ff -f lavfi -i "color=c=0x3949AB:s=160x284:r=10:d=1.5" -c:v libx264 -pix_fmt yuv420p \
  -crf 40 -movflags +faststart "$R/raw/splash.mp4"
ff -f lavfi -i "sine=frequency=880:duration=0.5" -ac 1 -c:a libmp3lame -b:a 32k "$M/assets/sound.mp3"
