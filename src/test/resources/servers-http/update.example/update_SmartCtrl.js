{"version": 1, "updates": "Nothing new", "url": "http://update.example/SmartCtrl.apk"}
