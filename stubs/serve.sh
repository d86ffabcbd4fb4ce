#!/usr/bin/env bash
# Stand-in for the remote catalog server: Python's http.server over the catalog/ folder
# (apps.json, store.json, icons, screenshots and small placeholder APKs whose SHA-256 in the
# JSON is their true hash). The app reads the address from the manifest's "catalog_url" setting,
# http://127.0.0.1:8765/ by default. Usage: stubs/serve.sh [port]
exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1 --directory "$(dirname "$0")/catalog"
