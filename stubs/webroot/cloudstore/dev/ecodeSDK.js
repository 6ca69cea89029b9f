/* ecodeSDK: the module registry that ecode's apps share in the browser (ecodeSDK.exp / ecodeSDK.imp),
   and the loader of a released app (cloudstore/release/<appId>/index.js and index.css). */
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
		},
		load: function (appId) {
			var base = "/cloudstore/release/" + appId + "/index";
			var css = document.createElement("link");
			css.rel = "stylesheet";
			css.href = base + ".css";
			document.head.appendChild(css);
			var js = document.createElement("script");
			js.src = base + ".js";
			document.head.appendChild(js);
		}
	};
})(window);
