#!/usr/bin/env bash
# Stand-in for the USB token or smartcard: SoftHSM2 from Debian, with a fresh token labelled SCDS
# (user PIN 1234) in .softhsm/ of this checkout, linked where TokenManager looks for a token's
# PKCS#11 library on Linux. Start the applets and the tests with
# SOFTHSM2_CONF=<checkout>/.softhsm/softhsm2.conf.
set -eu
cd "$(dirname "$0")/.."
if ! command -v softhsm2-util >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq softhsm2
fi
rm -rf .softhsm
mkdir -p .softhsm/tokens
printf 'directories.tokendir = %s/.softhsm/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$PWD" > .softhsm/softhsm2.conf
SOFTHSM2_CONF="$PWD/.softhsm/softhsm2.conf" softhsm2-util --init-token --free --label SCDS --pin 1234 --so-pin 12345678
ln -sf /usr/lib/softhsm/libsofthsm2.so /usr/lib/libeTPkcs11.so
