#!/bin/sh
# Makes the stand-in server's placeholder files: themes/ (catalogue positions 2-10) and ads/.
set -e
cd "$(dirname "$0")"
mkdir -p themes ads
ff="ffmpeg -y -loglevel error -f lavfi -i"
# GIF theme: two frames of two solid colours, looping.
gif() { $ff "color=c=$2:s=120x200:r=1:d=1[a];color=c=$3:s=120x200:r=1:d=1[b];[a][b]concat,split[s][t];[s]palettegen[p];[t][p]paletteuse[out0]" -loop 0 "themes/$1.gif"; }
# Video theme: one second of one solid colour, H.264.
mp4() { $ff "color=c=$2:s=120x200:r=10:d=1" -c:v libx264 -pix_fmt yuv420p -movflags +faststart "themes/$1.mp4"; }
gif Theme02 navy royalblue
gif Theme03 darkgreen seagreen
mp4 Theme04Video maroon
gif Theme05 indigo purple
mp4 Theme06Video teal
gif Theme07 saddlebrown chocolate
gif Theme08 darkslategray slategray
mp4 Theme09Video darkolivegreen
gif Theme10 darkred firebrick
# Ad images: one solid colour each.
n=1
for c in red orange gold limegreen dodgerblue magenta; do
  $ff "color=c=$c:s=96x96" -frames:v 1 "ads/ad$n.png"; n=$((n+1))
done
