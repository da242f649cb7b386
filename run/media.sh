#!/bin/sh
# Makes the sample media folder run/media (kept out of git): tone songs as WAV and, with lame,
# as tagged MP3 in albums, a short test video in "Videos" (YUV4MPEG2 frames, which MPlayer finds
# whatever the name; .avi for the player's type table) and a station playlist in "Playlists".
cd "$(dirname "$0")" || exit 1
rm -rf media
mkdir -p media/Albums/Morning media/Albums/Evening media/Videos media/Playlists

le32() {
	printf "$(printf '\\%03o\\%03o\\%03o\\%03o' $(($1 & 255)) $(($1 >> 8 & 255)) $(($1 >> 16 & 255)) $(($1 >> 24 & 255)))"
}

# tone <file> <seconds> <high byte> <low byte> <bytes per half wave>: 8 kHz, 8 bit, mono
tone() {
	size=$(($2 * 8000))
	{
		printf 'RIFF'; le32 $((size + 36)); printf 'WAVEfmt '; le32 16
		printf '\001\000\001\000'; le32 8000; le32 8000; printf '\001\000\010\000'
		printf 'data'; le32 $size
		half=$(printf "%${5}s" | tr ' ' "$3")$(printf "%${5}s" | tr ' ' "$4")
		i=0
		while [ $i -lt $((size / $5 / 2)) ]; do printf '%s' "$half"; i=$((i + 1)); done
	} > "$1"
}

tone media/Albums/Morning/sunrise.wav 30 '\300' '\100' 4
tone media/Albums/Morning/birds.wav 20 '\260' '\120' 2
tone media/Albums/Evening/sunset.wav 25 '\270' '\110' 8
if command -v lame >/dev/null; then
	lame --quiet --tt "Sunrise" --ta "Panel Band" --tl "Morning" media/Albums/Morning/sunrise.wav media/Albums/Morning/sunrise.mp3
	lame --quiet --tt "Birds" --ta "Panel Band" --tl "Morning" media/Albums/Morning/birds.wav media/Albums/Morning/birds.mp3
	lame --quiet --tt "Sunset" --ta "Evening Trio" --tl "Evening" media/Albums/Evening/sunset.wav media/Albums/Evening/sunset.mp3
	rm media/Albums/Morning/sunrise.wav media/Albums/Morning/birds.wav
fi

# 64x48 frames at 10 per second, 4 seconds, brightening
{
	printf 'YUV4MPEG2 W64 H48 F10:1 Ip A1:1 C420jpeg\n'
	f=0
	while [ $f -lt 40 ]; do
		printf 'FRAME\n'
		head -c 3072 /dev/zero | tr '\0' "$(printf '\\%03o' $((40 + f * 5)))"
		head -c 1536 /dev/zero | tr '\0' '\200'
		f=$((f + 1))
	done
} > media/Videos/clip.avi
printf 'http://localhost:8080/radio2.mp3\n' > media/Playlists/radio2.m3u
