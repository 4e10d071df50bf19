// Consent reducer served by the stand-in at cdn.sdk-vendor.example/tcf2/2/store.js:
// applies one action to the consent state and returns the new state.
function reducer(state, action) {
  var next = JSON.parse(JSON.stringify(state || {consentables: {}, vendors: {}}));
  if (action.type === "SET_CONSENTABLE") next.consentables[action.id] = action.status;
  if (action.type === "SET_VENDOR") next.vendors[action.id] = action.status;
  if (action.type === "ACCEPT_ALL" || action.type === "REFUSE_ALL") {
    var s = action.type === "ACCEPT_ALL" ? 1 : 2;
    Object.keys(next.consentables).forEach(function (k) { next.consentables[k] = s; });
    Object.keys(next.vendors).forEach(function (k) { next.vendors[k] = s; });
  }
  return next;
}
