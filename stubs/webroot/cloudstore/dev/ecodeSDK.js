/* ecodeSDK: the module registry that ecode's apps share in the browser (ecodeSDK.exp / ecodeSDK.imp). */
(function (w) {
	if (w.ecodeSDK) {
		return;
	}
	var modules = {};
	w.ecodeSDK = {
		exp: function (mod, name) {
			var key = name || (mod && (mod.displayName || mod.name));
			if (key) {
				modules[key] = mod;
			}
			return mod;
		},
		imp: function (mod) {
			return typeof mod === "string" ? modules[mod] : mod;
		}
	};
})(window);
