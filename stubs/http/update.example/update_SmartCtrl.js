{"version": 2, "updates": "Version 2:\n1. Faster device scan\n2. Energy charts by month", "url": "http://update.example/SmartCtrl.apk"}
