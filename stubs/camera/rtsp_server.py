# Stand-in for an IP camera (for runs and tests), not part of the app: the RTSP/H.264 side of
# StubCamera.java, served by Debian's GStreamer RTSP server (gir1.2-gst-rtsp-server-1.0, python3-gi,
# gstreamer1.0-plugins-base/-good/-ugly). Run with Debian's /usr/bin/python3:
#   rtsp_server.py PATH [USER PASSWORD]
# Listens on 127.0.0.1 at a free port, prints that port on stdout, and exits when its stdin closes.
import sys

import gi
gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer

path = sys.argv[1]
user, password = (sys.argv[2:] + ['', ''])[:2]

Gst.init(None)
launch = ('( videotestsrc is-live=true pattern=ball ! video/x-raw,width=320,height=240,framerate=10/1'
          ' ! x264enc tune=zerolatency speed-preset=ultrafast key-int-max=10'
          ' ! rtph264pay name=pay0 pt=96 config-interval=1 )')
factory = GstRtspServer.RTSPMediaFactory()
factory.set_launch(launch)
factory.set_shared(True)

server = GstRtspServer.RTSPServer()
server.set_address('127.0.0.1')
server.set_service('0')
if user or password:
    token = GstRtspServer.RTSPToken()
    token.set_string('media.factory.role', 'camera')
    auth = GstRtspServer.RTSPAuth()
    auth.add_basic(GstRtspServer.RTSPAuth.make_basic(user, password), token)
    server.set_auth(auth)
    permissions = GstRtspServer.RTSPPermissions()
    permissions.add_role('camera')
    permissions.add_permission_for_role('camera', 'media.factory.access', True)
    permissions.add_permission_for_role('camera', 'media.factory.construct', True)
    factory.set_permissions(permissions)
server.get_mount_points().add_factory(path, factory)
server.attach(None)
print(server.get_bound_port(), flush=True)

loop = GLib.MainLoop()
GLib.io_add_watch(GLib.IOChannel.unix_new(0), GLib.PRIORITY_DEFAULT, GLib.IO_IN | GLib.IO_HUP, lambda *a: loop.quit())
loop.run()
