#!/bin/sh
# Puts the stand-ins that the tests and mains need in place on this machine (as root):
# ImageMagick, and stubs/JpegScaler at the path that JpegScaler.java runs.
set -e
cd "$(dirname "$0")"
if ! dpkg -s imagemagick 2>/dev/null | grep -q '^Status: install ok installed'; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q imagemagick
fi
mkdir -p /home/siteuser/www/MyScripts/JpegScaler
cp JpegScaler /home/siteuser/www/MyScripts/JpegScaler/JpegScaler
chmod +x /home/siteuser/www/MyScripts/JpegScaler/JpegScaler
