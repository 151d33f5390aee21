// Page title and address.
(function () {
    return JSON.stringify({title: document.title, url: location.href});
})();
