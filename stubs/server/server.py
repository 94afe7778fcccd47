#!/usr/bin/env python3
# Stand-in for the app's own server (base URL R.string.tkingdCovered), which cannot be had here.
# Serves the remote config, the store/video pages, the web banner and images from www/, and records
# device registrations (POST /register) in memory and in a log file ($REGISTRATIONS, default
# /tmp/bible-registrations.log); GET /registrations lists the recorded tokens one per line.
import mimetypes
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

WWW = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
LOG = os.environ.get("REGISTRATIONS", "/tmp/bible-registrations.log")
tokens = []
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):

    def log_message(self, fmt, *args):
        sys.stdout.write("%s %s\n" % (self.address_string(), fmt % args))
        sys.stdout.flush()

    def reply(self, code, body, ctype="text/plain; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        return {k: v[0] for k, v in parse_qs(body).items()}

    def serve_file(self):
        path = unquote(urlsplit(self.path).path)
        full = os.path.realpath(os.path.join(WWW, path.lstrip("/")))
        if full != WWW and not full.startswith(WWW + os.sep):
            return self.reply(403, b"Forbidden\n")
        if os.path.isdir(full):
            full = os.path.join(full, "index.html")
        if not os.path.isfile(full):
            return self.reply(404, b"Not found\n")
        if full.endswith(".json"):
            # No charset: the app reads the body as ISO-8859-1 and decodes it again as UTF-8.
            ctype = "application/json"
        elif full.endswith(".html"):
            ctype = "text/html; charset=utf-8"
        else:
            ctype = mimetypes.guess_type(full)[0] or "application/octet-stream"
        with open(full, "rb") as f:
            self.reply(200, f.read(), ctype)

    def do_GET(self):
        if urlsplit(self.path).path == "/registrations":
            with lock:
                body = "".join(t + "\n" for t in tokens)
            return self.reply(200, body.encode("utf-8"))
        self.serve_file()

    do_HEAD = do_GET

    def do_POST(self):
        path = urlsplit(self.path).path
        fields = self.form()
        if path == "/register":
            token = fields.get("token", "")
            if not token:
                return self.reply(400, b"Missing token\n")
            line = "%s\t%s\t%s\t%s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), token,
                                         fields.get("package", ""), fields.get("version", ""))
            with lock:
                tokens.append(token)
                with open(LOG, "a") as f:
                    f.write(line)
            return self.reply(200, b"OK")
        if path.endswith(".json"):
            # The form field "request" (encrypted device info) is accepted and not used.
            return self.serve_file()
        self.reply(405, b"Method not allowed\n")


def main():
    port = int(os.environ.get("PORT", "8765"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Serving %s on http://127.0.0.1:%d/ (registrations log %s)" % (WWW, port, LOG), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
